// Stand-in for the IDE host: the MigLayout manager.
package com.intellij.jpa.jpb.model.ui;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class StudioMigLayout extends MigLayout {
  public StudioMigLayout(LC layoutConstraints, AC columnConstraints, AC rowConstraints) {
    super(layoutConstraints, columnConstraints, rowConstraints);
  }
}
