// Stand-in for the IDE host: the text a component shows when it is empty.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class StatusText {
  private String myText = "";

  public String getText() {
    return myText;
  }

  public void setText(String text) {
    myText = text == null ? "" : text;
  }

  public StatusText appendText(String text) {
    myText += text;
    return this;
  }

  /** Paints the text grey at the top centre of the owner. */
  public void paint(Component owner, Graphics g) {
    if (myText.isEmpty()) return;
    g.setColor(UIManager.getColor("Label.disabledForeground"));
    g.setFont(owner.getFont());
    FontMetrics metrics = g.getFontMetrics();
    g.drawString(myText, Math.max(4, (owner.getWidth() - metrics.stringWidth(myText)) / 2), metrics.getAscent() + 8);
  }
}
