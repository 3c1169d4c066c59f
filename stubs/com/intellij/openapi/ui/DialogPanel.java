// Stand-in for the IDE host: a panel built by the UI layout DSL.
package com.intellij.openapi.ui;

import javax.swing.JPanel;
import java.awt.LayoutManager;

public class DialogPanel extends JPanel {
  public DialogPanel(LayoutManager layout) {
    super(layout);
  }
}
