// Stand-in for the IDE host: a label; a copyable one offers Copy in its context menu, a wrapping one wraps its text.
package com.intellij.ui.components;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

public class JBLabel extends JLabel {
  private boolean myAutoWrapping;
  private String myPlainText;

  public JBLabel() {
  }

  public JBLabel(String text) {
    super(text);
  }

  public JBLabel(Icon icon) {
    super(icon);
  }

  @Override
  public void setText(String text) {
    myPlainText = text;
    boolean wrap = myAutoWrapping && text != null && !text.startsWith("<html>");
    super.setText(wrap ? "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</html>" : text);
  }

  /**
   * Copyable here only adds a Copy context menu; the IDE instead shows text that can be selected
   * with the mouse and copied with the keyboard.
   */
  public void setCopyable(boolean copyable) {
    if (!copyable) {
      setComponentPopupMenu(null);
      return;
    }
    JPopupMenu menu = new JPopupMenu();
    JMenuItem copy = new JMenuItem("Copy");
    copy.addActionListener(e -> Toolkit.getDefaultToolkit().getSystemClipboard()
      .setContents(new StringSelection(myPlainText == null ? "" : myPlainText.replaceAll("<[^>]*>", "")), null));
    menu.add(copy);
    setComponentPopupMenu(menu);
  }

  public void setAllowAutoWrapping(boolean allow) {
    myAutoWrapping = allow;
    setText(myPlainText);
  }
}
