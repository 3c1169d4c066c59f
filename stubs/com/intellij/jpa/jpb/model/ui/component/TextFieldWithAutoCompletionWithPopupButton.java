// Stand-in for the IDE host: a text field of comma-separated values that completes them from a list of items.
package com.intellij.jpa.jpb.model.ui.component;

import com.intellij.openapi.project.Project;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public class TextFieldWithAutoCompletionWithPopupButton extends JPanel {
  private final JTextField field = new JTextField();
  private final JPopupMenu popup = new JPopupMenu();
  private Collection<String> autoCompletionItems = List.of();
  private boolean completing;

  public TextFieldWithAutoCompletionWithPopupButton(Project project) {
    this(project, null);
  }

  public TextFieldWithAutoCompletionWithPopupButton(Project project, Consumer<JComponent> configure) {
    super(new BorderLayout());
    if (configure != null) configure.accept(field);
    popup.setFocusable(false);
    JButton button = new JButton("\u25BE");
    button.setFocusable(false);
    button.addActionListener(e -> showItems(""));
    add(field, BorderLayout.CENTER);
    add(button, BorderLayout.EAST);
    field.getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void insertUpdate(DocumentEvent e) {
        SwingUtilities.invokeLater(() -> {
          if (!completing && field.hasFocus()) showItems(currentPrefix());
        });
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
      }

      @Override
      public void changedUpdate(DocumentEvent e) {
      }
    });
  }

  public JTextField getField() {
    return field;
  }

  public String getText() {
    return field.getText();
  }

  public void setText(String text) {
    field.setText(text);
  }

  public Collection<String> getAutoCompletionItems() {
    return autoCompletionItems;
  }

  public void setAutoCompletionItems(Collection<String> items) {
    autoCompletionItems = items;
  }

  private String currentPrefix() {
    String text = field.getText();
    return text.substring(text.lastIndexOf(',') + 1).trim();
  }

  /** Shows the items starting with the prefix; choosing one replaces the value being typed. */
  private void showItems(String prefix) {
    popup.setVisible(false);
    popup.removeAll();
    List<String> matches = new ArrayList<>();
    for (String item : autoCompletionItems) {
      if (item.startsWith(prefix) && !item.equals(prefix)) matches.add(item);
    }
    if (matches.isEmpty()) return;
    for (String item : matches) {
      JMenuItem menuItem = new JMenuItem(item);
      menuItem.addActionListener(e -> {
        String text = field.getText();
        int start = text.lastIndexOf(',') + 1;
        completing = true;
        field.setText(text.substring(0, start) + (start > 0 ? " " : "") + item);
        completing = false;
      });
      popup.add(menuItem);
    }
    popup.show(field, 0, field.getHeight());
  }
}
