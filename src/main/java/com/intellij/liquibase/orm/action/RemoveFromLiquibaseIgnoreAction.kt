/*
 * Moves selected change nodes out of the ignored section into a change set the user picks in
 * SelectChangeSetDialog. A change log and a change set are created when the dialog supplies none.
 * Each moved change's XML tag is then removed from the excluded list.
 */
package com.intellij.liquibase.orm.action

import com.intellij.liquibase.orm.config.LiquibaseChangesConfig
import com.intellij.liquibase.orm.gui.ChangeLogTree
import com.intellij.liquibase.orm.gui.ChangeModel
import com.intellij.liquibase.orm.gui.SelectChangeSetDialog
import com.intellij.openapi.actionSystem.ActionUpdateThread

import javax.swing.tree.DefaultMutableTreeNode

class RemoveFromLiquibaseIgnoreAction : AbstractRemoveFromIgnoreAction() {

    override fun removeFromIgnore(tree: ChangeLogTree, changeNodes: List<DefaultMutableTreeNode>) {
        val changeSetDialog = SelectChangeSetDialog(tree.project, tree)
        // Cancelling the dialog leaves both the tree and the config untouched.
        if (!changeSetDialog.showAndGet()) {
            return
        }
        // With three root children newIdx is 2, so a new change log lands just before the current
        // last child.
        val newIdx = tree.rootNode.childCount - 1
        val changeLogNode = changeSetDialog.changeLogNode ?: DefaultMutableTreeNode(
                tree.builder.createChangeLogModel(newIdx)
        ).also { node ->
            tree.myTreeModel.insertNodeInto(node, tree.rootNode, newIdx)
        }
        val changeSetNode = changeSetDialog.changeSetNode ?: DefaultMutableTreeNode(
                tree.builder.newChangeSetModel()
        ).also { node ->
            tree.myTreeModel.insertNodeInto(node, changeLogNode, changeLogNode.childCount)
        }
        for (node in changeNodes) {
            tree.myTreeModel.removeNodeFromParent(node)
            // Appending at childCount keeps the moved nodes in the order of the given list.
            tree.myTreeModel.insertNodeInto(node, changeSetNode, changeSetNode.childCount)
            (node.userObject as? ChangeModel)?.xmlTag?.let {
                LiquibaseChangesConfig.getInstance(tree.project).removeFromExcluded(it)
            }
        }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
