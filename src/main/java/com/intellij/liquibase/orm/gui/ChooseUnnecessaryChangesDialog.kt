/*
 * Lists the given change tree nodes in a check-box table with every row ticked at first. After the
 * user confirms, getUnnecessaryChangeNodes returns the nodes that are still ticked. The OK button
 * is relabelled to describe removing the selected changes.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.ui.VerticalLayoutPanel
import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.tree.DefaultMutableTreeNode

class ChooseUnnecessaryChangesDialog(project: Project,
                                     val changeNodes: List<DefaultMutableTreeNode>) : HDialogWrapper(project) {

  private val chooseChangeNodeTable = ChooseChangeNodeTable()

  init {
    okAction.putValue(Action.NAME, LiquibaseResourceBundle.message("remove.selected"))
    title = LiquibaseResourceBundle.message("unnecessary.changes.detected")
    // This runs after the OK label and title are set and after the table field is initialized,
    // because init() builds the center panel through createCenterPanel.
    init()
  }

  override fun createCenterPanel(): JComponent {
    val model = chooseChangeNodeTable.listTableModel
    // Each node gets a new ChangeNodeInfo, so the user's choices exist only in these wrappers
    // until they are read back.
    model.items = changeNodes.map { ChangeNodeInfo(it) }

    return VerticalLayoutPanel(0, 1, null).apply {
      add(JLabel(LiquibaseResourceBundle.message("unnecessary.changes.detected.description")))
      add(chooseChangeNodeTable)
    }
  }

  /**
   * Keeps the order of changeNodes and returns an empty list when no row is ticked.
   */
  fun getUnnecessaryChangeNodes(): List<DefaultMutableTreeNode> =
    chooseChangeNodeTable.listTableModel.items.filter { it.isSelected }.map { it.changeNode }

}
