// Stand-in for the IDE host: a label made of text fragments with their own styles (rendered as HTML).
package com.intellij.ui;

import javax.swing.JLabel;

/**
 * A JLabel that shows its fragments as HTML in this stub, so JLabel methods such as setText work
 * on it; the IDE's SimpleColoredComponent extends JComponent and paints the fragments itself.
 */
public class SimpleColoredComponent extends JLabel {
  private final StringBuilder myHtml = new StringBuilder();

  public SimpleColoredComponent() {
    setOpaque(true);
  }

  public void append(String fragment) {
    append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }

  public void append(String fragment, SimpleTextAttributes attributes) {
    String text = fragment.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace(" ", "&nbsp;");
    int style = attributes.getStyle();
    if ((style & SimpleTextAttributes.STYLE_BOLD) != 0) text = "<b>" + text + "</b>";
    if ((style & SimpleTextAttributes.STYLE_ITALIC) != 0) text = "<i>" + text + "</i>";
    if ((style & SimpleTextAttributes.STYLE_STRIKEOUT) != 0) text = "<s>" + text + "</s>";
    if (attributes.getFgColor() != null) text = String.format("<font color='#%06x'>%s</font>", attributes.getFgColor().getRGB() & 0xFFFFFF, text);
    myHtml.append(text);
    setText("<html><nobr>" + myHtml + "</nobr></html>");
  }

  public void clear() {
    myHtml.setLength(0);
    setText("");
    setIcon(null);
    setToolTipText(null);
  }
}
