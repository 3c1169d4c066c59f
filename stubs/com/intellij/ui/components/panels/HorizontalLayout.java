// Stand-in for the IDE host: lays components out left to right with a gap.
package com.intellij.ui.components.panels;

import java.awt.FlowLayout;

public class HorizontalLayout extends FlowLayout {
  public HorizontalLayout(int gap) {
    super(LEFT, gap, 0);
  }
}
