// Stand-in for the IDE host: a text field with a browse button.
package com.intellij.openapi.ui;

import com.intellij.ui.components.JBTextField;

import javax.swing.Icon;
import javax.swing.JTextField;

public class TextFieldWithBrowseButton extends ComponentWithBrowseButton<JTextField> {
  public TextFieldWithBrowseButton() {
    this(new JBTextField());
  }

  public TextFieldWithBrowseButton(JTextField field) {
    super(field, null);
    setButtonIcon(getDefaultIcon());
  }

  /**
   * No icon is given here, so the button keeps its "..." text, while the IDE's version returns a
   * folder icon.
   */
  protected Icon getDefaultIcon() {
    return null;
  }

  public JTextField getTextField() {
    return getChildComponent();
  }

  public String getText() {
    return getTextField().getText();
  }

  public void setText(String text) {
    getTextField().setText(text);
  }

  public void addBrowseFolderListener(TextBrowseFolderListener listener) {
    listener.setOwnerComponent(this);
    addActionListener(listener);
  }
}
