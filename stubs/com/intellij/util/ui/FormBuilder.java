// Stand-in for the IDE host: builds a two-column form of labelled components.
package com.intellij.util.ui;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class FormBuilder {
  private final JPanel myPanel = new JPanel(new GridBagLayout());
  private int myRow;

  public static FormBuilder createFormBuilder() {
    return new FormBuilder();
  }

  public FormBuilder addLabeledComponent(String labelText, JComponent component) {
    JLabel label = new JLabel(labelText);
    label.setLabelFor(component);
    return addLabeledComponent(label, component);
  }

  public FormBuilder addLabeledComponent(JComponent label, JComponent component) {
    myPanel.add(label, constraints(0, 1, 0, GridBagConstraints.NONE));
    myPanel.add(component, constraints(1, 1, 1, GridBagConstraints.HORIZONTAL));
    myRow++;
    return this;
  }

  public FormBuilder addComponent(JComponent component) {
    myPanel.add(component, constraints(0, 2, 1, GridBagConstraints.HORIZONTAL));
    myRow++;
    return this;
  }

  public JPanel getPanel() {
    return myPanel;
  }

  private GridBagConstraints constraints(int column, int width, double weightX, int fill) {
    return new GridBagConstraints(column, myRow, width, 1, weightX, 0, GridBagConstraints.WEST, fill, new Insets(4, column == 1 ? 8 : 0, 0, 0), 0, 0);
  }
}
