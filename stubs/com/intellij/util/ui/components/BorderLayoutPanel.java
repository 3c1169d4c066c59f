// Stand-in for the IDE host: a border-layout panel with chainable adds.
package com.intellij.util.ui.components;

import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Component;

public class BorderLayoutPanel extends JPanel {
  public BorderLayoutPanel() {
    this(0, 0);
  }

  public BorderLayoutPanel(int hgap, int vgap) {
    // The gaps are used unscaled, whereas the IntelliJ panel scales them for the UI.
    super(new BorderLayout(hgap, vgap));
  }

  public BorderLayoutPanel addToCenter(Component component) {
    add(component, BorderLayout.CENTER);
    return this;
  }

  public BorderLayoutPanel addToTop(Component component) {
    add(component, BorderLayout.NORTH);
    return this;
  }

  public BorderLayoutPanel addToBottom(Component component) {
    add(component, BorderLayout.SOUTH);
    return this;
  }

  public BorderLayoutPanel addToLeft(Component component) {
    add(component, BorderLayout.WEST);
    return this;
  }

  public BorderLayoutPanel addToRight(Component component) {
    add(component, BorderLayout.EAST);
    return this;
  }
}
