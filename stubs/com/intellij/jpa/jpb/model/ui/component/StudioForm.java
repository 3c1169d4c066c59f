// Stand-in for the IDE host: a two-column form of labelled components, built by chained calls.
package com.intellij.jpa.jpb.model.ui.component;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class StudioForm extends JPanel {
  public StudioForm() {
    super(new MigLayout(new LC().fillX().wrapAfter(2), new AC().grow(0f, 0).grow(100f, 1)));
  }

  public StudioForm addComponent(JComponent component) {
    add(component, new CC().spanX(2));
    return this;
  }

  public StudioForm addLabeledComponent(String label, JComponent component) {
    add(new JLabel(label));
    add(component, new CC().growX());
    return this;
  }
}
