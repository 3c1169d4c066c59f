// Stand-in for the IDE host: a panel laid out by MigLayout.
package com.intellij.jpa.jpb.model.ui

import net.miginfocom.layout.AC
import net.miginfocom.layout.LC
import javax.swing.JPanel

open class StudioMigPanel(layoutConstraints: LC = LC(), columnConstraints: AC = AC(), rowConstraints: AC = AC()) :
    JPanel(StudioMigLayout(layoutConstraints, columnConstraints, rowConstraints))
