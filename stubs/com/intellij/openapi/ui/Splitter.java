// Stand-in for the IDE host: a split pane of two components.
package com.intellij.openapi.ui;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class Splitter extends JSplitPane {
  private final float myProportion;

  public Splitter(boolean vertical, float proportion) {
    super(vertical ? VERTICAL_SPLIT : HORIZONTAL_SPLIT);
    myProportion = proportion;
    setResizeWeight(proportion);
    setBorder(null);
  }

  public JComponent getFirstComponent() {
    return (JComponent)getLeftComponent();
  }

  public void setFirstComponent(JComponent component) {
    setLeftComponent(component);
  }

  public JComponent getSecondComponent() {
    return (JComponent)getRightComponent();
  }

  public void setSecondComponent(JComponent component) {
    setRightComponent(component);
  }

  @Override
  public void addNotify() {
    super.addNotify();
    // The proportion is fixed at construction here and applied once, after the pane is first
    // shown.
    SwingUtilities.invokeLater(() -> setDividerLocation((double)myProportion));
  }
}
