// Stand-in for the IDE host: lays components out top to bottom, full width, with a gap.
package com.intellij.ui.components.panels;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

public class VerticalLayout implements LayoutManager {
  private final int myGap;

  public VerticalLayout(int gap) {
    myGap = gap;
  }

  /**
   * Constraint names are ignored here, so every component stacks from the top; the IDE's
   * VerticalLayout places TOP, CENTER and BOTTOM groups separately.
   */
  @Override
  public void addLayoutComponent(String name, Component comp) {
  }

  @Override
  public void removeLayoutComponent(Component comp) {
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    return size(parent, true);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return size(parent, false);
  }

  private Dimension size(Container parent, boolean preferred) {
    Insets insets = parent.getInsets();
    int width = 0;
    int height = 0;
    for (Component component : parent.getComponents()) {
      if (!component.isVisible()) continue;
      Dimension size = preferred ? component.getPreferredSize() : component.getMinimumSize();
      width = Math.max(width, size.width);
      height += (height > 0 ? myGap : 0) + size.height;
    }
    return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
  }

  @Override
  public void layoutContainer(Container parent) {
    Insets insets = parent.getInsets();
    int y = insets.top;
    int width = parent.getWidth() - insets.left - insets.right;
    for (Component component : parent.getComponents()) {
      if (!component.isVisible()) continue;
      int height = component.getPreferredSize().height;
      component.setBounds(insets.left, y, width, height);
      y += height + myGap;
    }
  }
}
