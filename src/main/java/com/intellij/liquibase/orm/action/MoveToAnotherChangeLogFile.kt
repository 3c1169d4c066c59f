/*
 * Offers the move-to-another-change-log command in the change log preview tree. Update hides it
 * when generating into the selected editor and otherwise enables it only for a valid selection.
 * Perform builds a Handler over the same tree, taken from the data context.
 */
package com.intellij.liquibase.orm.action

import com.intellij.liquibase.orm.gui.ChangeLogModel
import com.intellij.liquibase.orm.gui.ChangeLogPreviewDialog
import com.intellij.liquibase.orm.gui.ChangeLogTree
import com.intellij.liquibase.orm.gui.ChangeModel
import com.intellij.liquibase.orm.gui.ChangeSetModel
import com.intellij.liquibase.orm.gui.setPresentationEnabled
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

import javax.swing.tree.DefaultMutableTreeNode

class MoveToAnotherChangeLogFile : AnAction() {

    override fun update(e: AnActionEvent) {
        if (ChangeLogPreviewDialog.GENERATE_TO_SELECTED_EDITOR_KEY.getData(e.dataContext) == true) {
            e.presentation.isEnabledAndVisible = false
            return
        }
        e.setPresentationEnabled(isEnabledButton(ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext)))
    }

    override fun actionPerformed(e: AnActionEvent) {
        // The non-null assertion matches isEnabledButton, which rejects a missing tree.
        Handler(ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext)!!).run()
    }

    private fun isEnabledButton(changeLogTree: ChangeLogTree?): Boolean {
        changeLogTree ?: return false
        val selectedNodes = changeLogTree.selectedNodes
        if (selectedNodes.isEmpty()) {
            return false
        }
        // Anything that is the ignored node or directly under it disqualifies the whole selection.
        if (selectedNodes.any { node -> node == changeLogTree.ignoredNode ||
                    node.parent == changeLogTree.ignoredNode }) {
            return false
        }
        // Walk up from the first selected node to its enclosing change log node
        var changeLogNode: DefaultMutableTreeNode? = selectedNodes.first()
        while (changeLogNode != null && changeLogNode.userObject != null &&
            changeLogNode.userObject !is ChangeLogModel) {
            changeLogNode = changeLogNode.parent as? DefaultMutableTreeNode
        }
        // Every node must be a change set directly under that change log, or a change one level
        // deeper. For example, change set A plus a change inside change set B of the same log
        // passes, while adding a change from another log fails.
        return selectedNodes.all { node ->
            val userObject = node.userObject
            (userObject is ChangeSetModel && node.parent == changeLogNode) ||
                    (userObject is ChangeModel && node.parent?.parent == changeLogNode)
        }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
