/*
 * Offers a popup with the remove-from-change-log and remove-and-ignore actions, both fetched from
 * ActionManager by ID. isAvailableAction is shared with those actions' own update logic.
 */
package com.intellij.liquibase.orm.action.group

import com.intellij.ide.HelpTooltip
import com.intellij.liquibase.orm.gui.ChangeLogPreviewDialog
import com.intellij.liquibase.orm.gui.ChangeLogTree
import com.intellij.openapi.actionSystem.ActionButtonComponent
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopupFactory

open class RemoveChangesActionGroup : AnAction() {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    val group = DefaultActionGroup()
    // Both IDs must be registered, or getAction yields no action to add.
    with(ActionManager.getInstance()) {
      group.add(getAction(RemoveFromChangeLogAction.ID))
      group.add(getAction(RemoveAndIgnoreAction.ID))
    }

    val popup = JBPopupFactory.getInstance().createActionGroupPopup(
      null, group, e.dataContext, true, null, Int.MAX_VALUE)

    e.inputEvent?.component?.let {
      HelpTooltip.setMasterPopup(it, popup)
      when (it) {
        is ActionButtonComponent -> popup.showUnderneathOf(it)
        else -> popup.showInCenterOf(it)
      }
    }
  }

  companion object {
    /**
     * Null trees and empty selections give false, as do selections that include the ignored node
     * or one of its direct children. For example, a change set plus a change already under the
     * ignored node returns false.
     */
    fun isAvailableAction(tree: ChangeLogTree?): Boolean {
      tree ?: return false
      with(tree) {
        val selectedNodes = selectedNodes
        val ignoredNode = ignoredNode
        return selectedNodes.none { it == ignoredNode || it.parent == ignoredNode }
               && selectedNodes.isNotEmpty()
      }
    }
  }

  override fun update(e: AnActionEvent) {
    ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext).let {
      // Only enablement changes here, so the button stays visible but greyed out, unlike the child
      // actions, which are also hidden.
      e.presentation.isEnabled = isAvailableAction(it)
    }
  }
}
