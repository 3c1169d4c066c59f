/*
 * Action that adds a new change set node to the changelog preview tree and selects it. update
 * shows the action only when the dialog supplies a tree. It enables the action only if each
 * selected node resolves to a ChangeLogModel node. actionPerformed uses the selection's changelog
 * node, or else the root's first child, and places the new node after the selected change set or
 * at the end.
 */
package com.intellij.liquibase.orm.action

import com.intellij.liquibase.orm.gui.ChangeLogModel
import com.intellij.liquibase.orm.gui.ChangeLogPreviewDialog
import com.intellij.liquibase.orm.gui.ChangeSetModel
import com.intellij.liquibase.orm.gui.getParentNodeOfUserObjectType
import com.intellij.liquibase.orm.gui.setPresentationEnabled
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.tree.DefaultMutableTreeNode

class AddChangeSetAction : AnAction() {

    override fun getActionUpdateThread() = ActionUpdateThread.BGT

    override fun update(e: AnActionEvent) {
        val isVisible = ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext) != null
        e.presentation.isEnabledAndVisible = isVisible
        if (!isVisible) return

        val tree = ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext)
        val selectedNodes = tree?.selectedNodes

        e.setPresentationEnabled(selectedNodes != null && selectedNodes.isNotEmpty() && selectedNodes.all {
            it.getParentNodeOfUserObjectType<ChangeLogModel>() != null
        })

    }


    override fun actionPerformed(e: AnActionEvent) {
        val tree = ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext)!!

        val selectedNode = tree.selectedNode
        // Returns if the first root child is not a DefaultMutableTreeNode.
        val firstChangeLogNode = tree.rootNode.getChildAt(0) as? DefaultMutableTreeNode ?: return

        // A selection with no changelog node falls back to the first changelog.
        val changeLogNode = if (selectedNode == null) firstChangeLogNode else selectedNode.getParentNodeOfUserObjectType<ChangeLogModel>() ?: firstChangeLogNode
        val siblingChangeSetNode = selectedNode?.getParentNodeOfUserObjectType<ChangeSetModel>()

        // For example, a selection in the change set at index 2 inserts at 3. With no change set
        // selected, the node is appended at childCount.
        val idx = if (siblingChangeSetNode == null) changeLogNode.childCount else changeLogNode.getIndex(siblingChangeSetNode) + 1
        val nodeToAdd = DefaultMutableTreeNode(tree.builder.newChangeSetModel())
        tree.myTreeModel.insertNodeInto(nodeToAdd, changeLogNode, Integer.max(idx, 0))
        TreeUtil.selectNode(tree, nodeToAdd)
    }
}
