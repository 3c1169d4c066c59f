// Stand-in for the IDE host: a text field with clickable extension icons at its right end.
package com.intellij.ui.components.fields;

import com.intellij.ui.components.JBTextField;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class ExtendableTextField extends JBTextField implements ExtendableTextComponent {
  private final JPanel myExtensions = new JPanel();

  public ExtendableTextField() {
    myExtensions.setLayout(new BoxLayout(myExtensions, BoxLayout.X_AXIS));
    myExtensions.setOpaque(false);
    add(myExtensions);
  }

  @Override
  public void addExtension(Extension extension) {
    // Each extension shows its non-hovered icon plus a ▾ glyph and never swaps icons, unlike the
    // IDE, which paints just the icon and switches to the hovered one.
    JLabel label = new JLabel("\u25BE", extension.getIcon(false), JLabel.CENTER);
    label.setToolTipText(extension.getTooltip());
    label.setCursor(Cursor.getDefaultCursor());
    label.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        extension.getActionOnClick().run();
      }
    });
    myExtensions.add(label);
    revalidate();
  }

  /** Keeps the text clear of the extension icons. */
  @Override
  public Insets getInsets() {
    Insets insets = (Insets)super.getInsets().clone();
    if (myExtensions != null) insets.right += myExtensions.getPreferredSize().width;
    return insets;
  }

  @Override
  public void doLayout() {
    Dimension size = myExtensions.getPreferredSize();
    int right = super.getInsets().right;
    myExtensions.setBounds(getWidth() - right - size.width, (getHeight() - size.height) / 2, size.width, size.height);
  }
}
