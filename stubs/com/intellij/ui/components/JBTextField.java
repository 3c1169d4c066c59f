// Stand-in for the IDE host: a text field that shows a grey text while it is empty.
package com.intellij.ui.components;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;

import javax.swing.JTextField;
import java.awt.Graphics;

public class JBTextField extends JTextField implements ComponentWithEmptyText {
  private final StatusText myEmptyText = new StatusText() {
    @Override
    public void setText(String text) {
      super.setText(text);
      repaint();
    }
  };

  public JBTextField() {
  }

  public JBTextField(String text) {
    super(text);
  }

  @Override
  public StatusText getEmptyText() {
    return myEmptyText;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (getText().isEmpty() && !myEmptyText.getText().isEmpty()) {
      g.setColor(getDisabledTextColor());
      g.drawString(myEmptyText.getText(), getInsets().left + 2, getBaseline(getWidth(), getHeight()));
    }
  }
}
