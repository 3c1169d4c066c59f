/*
 * Base action that gathers change nodes from the ignored section of the changelog preview tree and
 * passes them to a subclass's removeFromIgnore. It takes the selected nodes that hold a
 * ChangeModel. If the ignored group node itself is selected, it also adds that node's ChangeModel
 * children. update enables the action only when at least one node is selected and each selected
 * node is either the ignored node or a direct child of it.
 */
package com.intellij.liquibase.orm.action

import com.intellij.liquibase.orm.gui.ChangeLogPreviewDialog
import com.intellij.liquibase.orm.gui.ChangeLogTree
import com.intellij.liquibase.orm.gui.ChangeModel
import com.intellij.liquibase.orm.gui.getChildrenNodeByUserObjectType
import com.intellij.liquibase.orm.gui.setPresentationEnabled
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.tree.DefaultMutableTreeNode

abstract class AbstractRemoveFromIgnoreAction : AnAction() {
    override fun actionPerformed(e: AnActionEvent) {
        // The non-null assertion relies on update disabling the action when no tree is in the
        // context.
        val tree = ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext)!!
        val selectedNodes = tree.selectedNodes
        val  changeNodes = selectedNodes.filter { it.userObject is ChangeModel }.toMutableList()
        val ignoreNode = selectedNodes.find { it.userObject == ChangeLogTree.IGNORED_NAME }
        changeNodes += ignoreNode?.getChildrenNodeByUserObjectType(ChangeModel::class.java) ?: emptyList()

        // An empty ignored group, or a selection with no change nodes, ends here without calling
        // removeFromIgnore.
        if (changeNodes.isEmpty()) return
        removeFromIgnore(tree, changeNodes)
    }

    abstract fun removeFromIgnore(tree: ChangeLogTree, changeNodes: List<DefaultMutableTreeNode>)

    override fun update(e: AnActionEvent) {
        val tree = ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext)
        val selectedNodes = tree?.selectedNodes
        val ignoreNode = tree?.ignoredNode
        val isEnabled = selectedNodes != null && selectedNodes.isNotEmpty() && selectedNodes.all { it == ignoreNode || it.parent == ignoreNode }

        e.setPresentationEnabled(isEnabled)
    }
}
