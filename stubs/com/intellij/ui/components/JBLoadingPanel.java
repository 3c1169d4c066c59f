// Stand-in for the IDE host: a panel that can show "Loading..." over its content.
package com.intellij.ui.components;

import com.intellij.openapi.Disposable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.OverlayLayout;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import java.awt.Component;
import java.awt.LayoutManager;

public class JBLoadingPanel extends JPanel {
  private final JPanel myContent;
  private final JLabel myLoadingLabel = new JLabel("Loading...", SwingConstants.CENTER);
  private final Timer myDelay;
  private boolean myLoading;

  public JBLoadingPanel(LayoutManager manager, Disposable parent) {
    this(manager, parent, 0);
  }

  /**
   * parent is ignored here, so the panel is not tied to it; the IDE registers with it for disposal
   * and shows an animated spinner rather than a plain label.
   */
  public JBLoadingPanel(LayoutManager manager, Disposable parent, int startDelayMs) {
    myContent = new JPanel(manager);
    setLayout(new OverlayLayout(this));
    myLoadingLabel.setAlignmentX(0.5f);
    myLoadingLabel.setAlignmentY(0.5f);
    myLoadingLabel.setVisible(false);
    super.addImpl(myLoadingLabel, null, -1);
    super.addImpl(myContent, null, -1);
    myDelay = new Timer(startDelayMs, e -> myLoadingLabel.setVisible(true));
    myDelay.setRepeats(false);
  }

  public void startLoading() {
    myLoading = true;
    myDelay.restart();
  }

  public void stopLoading() {
    myLoading = false;
    myDelay.stop();
    myLoadingLabel.setVisible(false);
  }

  public boolean isLoading() {
    return myLoading;
  }

  @Override
  public boolean isOptimizedDrawingEnabled() {
    return false;
  }

  @Override
  protected void addImpl(Component comp, Object constraints, int index) {
    myContent.add(comp, constraints, index);
  }

  @Override
  public void remove(Component comp) {
    myContent.remove(comp);
  }

  @Override
  public void removeAll() {
    myContent.removeAll();
  }
}
