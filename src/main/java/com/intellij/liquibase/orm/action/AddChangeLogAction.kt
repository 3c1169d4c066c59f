/*
 * Action that inserts a new changelog node under the preview tree root and selects it. The init
 * block binds the dialog-standard New shortcut, and update runs on a background thread. update
 * only hides the action when generation targets the selected editor. Otherwise it leaves the
 * presentation as it is.
 */
package com.intellij.liquibase.orm.action

import com.intellij.liquibase.orm.gui.ChangeLogModel
import com.intellij.liquibase.orm.gui.ChangeLogPreviewDialog
import com.intellij.liquibase.orm.gui.getParentNodeOfUserObjectType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonShortcuts
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.tree.DefaultMutableTreeNode

open class AddChangeLogAction : AnAction() {
    init {
        registerCustomShortcutSet(CommonShortcuts.getNewForDialogs(), null)
    }

    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun actionPerformed(e: AnActionEvent) {
        val tree = ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext) ?: return

        val selectedNode = tree.selectedNode
        val siblingChangeLogNode = selectedNode?.getParentNodeOfUserObjectType<ChangeLogModel>()

        // For example, if the root has 3 children and nothing is selected inside a changelog, idx
        // is 2, so the new node goes before the last child. If the selection is in the changelog
        // at index 0, idx is 1.
        val idx = if (siblingChangeLogNode == null) tree.rootNode.childCount - 1 else tree.rootNode.getIndex(siblingChangeLogNode) + 1
        // The same index is passed to the builder so the new model matches its tree position.
        val nodeToAdd = DefaultMutableTreeNode(tree.builder.createChangeLogModel(idx))
        tree.myTreeModel.insertNodeInto(nodeToAdd, tree.rootNode, idx)
        TreeUtil.selectNode(tree, nodeToAdd)
    }

    override fun update(e: AnActionEvent) {
        val generateAsSelected = ChangeLogPreviewDialog.GENERATE_TO_SELECTED_EDITOR_KEY.getData(e.dataContext)
        if (generateAsSelected == true) {
            e.presentation.isEnabledAndVisible = false
            return
        }
    }
}
