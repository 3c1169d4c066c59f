// Stand-in for the IDE host: a panel stacking its children top to bottom at their preferred heights.
package com.intellij.jpa.jpb.model.ui;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import java.awt.Component;

public class VerticalLayoutPanel extends JPanel {
  private final int vGap;

  public VerticalLayoutPanel() {
    this(0, 0, null);
  }

  public VerticalLayoutPanel(int hGap, int vGap, Border border) {
    this.vGap = vGap;
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBorder(border != null ? border : new EmptyBorder(0, hGap, 0, hGap));
  }

  @Override
  protected void addImpl(Component comp, Object constraints, int index) {
    if (comp instanceof JComponent component) component.setAlignmentX(LEFT_ALIGNMENT);
    if (vGap > 0 && getComponentCount() > 0) super.addImpl(Box.createVerticalStrut(vGap), null, index);
    super.addImpl(comp, constraints, index);
  }
}
