/*
 * Shows its child actions only when the data context carries a change log tree, so they appear
 * only inside the preview dialog.
 */
package com.intellij.liquibase.orm.action.group

import com.intellij.liquibase.orm.gui.ChangeLogPreviewDialog
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup

class PreviewDialogActionGroup : DefaultActionGroup() {

  override fun update(e: AnActionEvent) {
    super.update(e)
    with(e.presentation) {
      ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext).let {
        // Visibility depends only on whether the key resolves, not on any selection.
        setEnabledAndVisible(it != null)
      }
    }
  }

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }
}
