// Stand-in for the IDE host: edits copies of a list of items in a list with a toolbar, then hands back the copies.
package com.intellij.jpa.jpb.model.ui.component;

import com.intellij.openapi.options.ConfigurationException;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.ToolbarDecorator;
import com.intellij.util.ui.ListItemEditor;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import java.awt.Component;
import java.util.Collections;
import java.util.List;

public class SListModelEditor<T> {
  private final ListItemEditor<T> itemEditor;
  private final DefaultListModel<T> model = new DefaultListModel<>();
  private final JList<T> list = new JList<>(model);
  private final ToolbarDecorator toolbarDecorator;
  private List<T> originals = List.of();

  public SListModelEditor(ListItemEditor<T> itemEditor) {
    this.itemEditor = itemEditor;
    list.setCellRenderer(new DefaultListCellRenderer() {
      @Override
      public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
        JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, selected, focus);
        @SuppressWarnings("unchecked") T item = (T)value;
        label.setText(itemEditor.getName(item));
        label.setIcon(SListModelEditor.this.getIcon(item));
        return label;
      }
    });
    toolbarDecorator = ToolbarDecorator.createDecorator(list)
      .setAddAction(this::addActionPerformed)
      .setRemoveAction(button -> {
        int index = list.getSelectedIndex();
        if (index >= 0) model.remove(index);
      });
  }

  protected Icon getIcon(T item) {
    return null;
  }

  /** Adds a new item made by the item class's no-argument constructor. */
  protected void addActionPerformed(AnActionButton button) {
    try {
      T item = itemEditor.getItemClass().getDeclaredConstructor().newInstance();
      model.addElement(item);
      list.setSelectedValue(item, true);
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  public void disableUpDownActions() {
    toolbarDecorator.disableUpDownActions();
  }

  public ToolbarDecorator getToolbarDecorator() {
    return toolbarDecorator;
  }

  public JList<T> getList() {
    return list;
  }

  public T getSelected() {
    return list.getSelectedValue();
  }

  /** The list holds copies already, so the item itself is the one to edit. */
  public T getMutable(T item) {
    return item;
  }

  public JComponent createComponent() {
    return toolbarDecorator.createPanel();
  }

  public void reset(List<T> items) {
    originals = items;
    model.clear();
    for (T item : items) model.addElement(itemEditor.clone(item, false));
    if (!model.isEmpty()) list.setSelectedIndex(0);
  }

  public boolean isModified() {
    return !Collections.list(model.elements()).equals(originals);
  }

  public void ensureNonEmptyNames(String errorMessage) throws ConfigurationException {
    for (T item : Collections.list(model.elements())) {
      String name = itemEditor.getName(item);
      if (name == null || name.isBlank()) throw new ConfigurationException(errorMessage);
    }
  }

  /** Returns copies of the edited items, which become the new unmodified state. */
  public List<T> apply() {
    List<T> result = Collections.list(model.elements()).stream().map(item -> itemEditor.clone(item, false)).toList();
    originals = result;
    return result;
  }
}
