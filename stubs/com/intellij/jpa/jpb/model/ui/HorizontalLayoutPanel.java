// Stand-in for the IDE host: a panel laying its children out left to right with a gap.
package com.intellij.jpa.jpb.model.ui;

import javax.swing.JPanel;
import java.awt.FlowLayout;

public class HorizontalLayoutPanel extends JPanel {
  public HorizontalLayoutPanel(int gap) {
    super(new FlowLayout(FlowLayout.LEFT, gap, 0));
  }
}
