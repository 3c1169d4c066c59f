/*
 * Shared logic for the change log preview's two remove actions, driven by the tree under
 * CHANGE_LOG_TREE_KEY in the event's data context. Selected nodes are detached from the tree, and
 * the change nodes they hold are collected and dropped from the tree's cache. When isIgnore is
 * true, those change nodes are then re-inserted under the tree's ignored node instead of being
 * discarded.
 */
package com.intellij.liquibase.orm.action.group

import com.intellij.liquibase.orm.gui.ChangeLogModel
import com.intellij.liquibase.orm.gui.ChangeLogPreviewDialog
import com.intellij.liquibase.orm.gui.ChangeLogTree
import com.intellij.liquibase.orm.gui.ChangeModel
import com.intellij.liquibase.orm.gui.ChangeSetModel
import com.intellij.liquibase.orm.gui.getChildrenNodeByUserObjectType
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.tree.DefaultMutableTreeNode

abstract class AbstractRemoveAction(private val isIgnore: Boolean) : AnAction() {

  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun actionPerformed(e: AnActionEvent) {
    // The non-null assertion relies on update hiding the action whenever no tree is present.
    removeSelectedNodes(ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext)!!)
  }

  override fun update(e: AnActionEvent) {
    ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext).let {
      e.presentation.setEnabledAndVisible(RemoveChangesActionGroup.isAvailableAction(it))
    }
  }

  private fun removeSelectedNodes(tree: ChangeLogTree) {
    // A set keeps one copy of a change node that is selected both on its own and through its
    // change set or log; insertion order is preserved.
    val toMoveChangeNodes = mutableSetOf<DefaultMutableTreeNode>()
    for (selectedNode in tree.selectedNodes) {
      // Change set and change log nodes contribute the ChangeModel nodes found beneath them rather
      // than themselves; other node types contribute nothing.
      when (val userObject = selectedNode.userObject) {
        is ChangeModel -> toMoveChangeNodes.add(selectedNode)
        is ChangeSetModel, is ChangeLogModel -> selectedNode.getChildrenNodeByUserObjectType(ChangeModel::class.java, true)
          .let { toMoveChangeNodes.addAll(it) }
      }
      // Every selected node is detached from its parent, whatever its type.
      tree.myTreeModel.removeNodeFromParent(selectedNode)
    }
    toMoveChangeNodes.forEach {
      tree.removeNodeFromCache(it)
    }
    if (isIgnore) {
      val ignoredNode = tree.ignoredNode
      toMoveChangeNodes.forEach {
        // Each collected change is appended after the ignored node's current last child, so its
        // original order is kept.
        tree.myTreeModel.insertNodeInto(it, ignoredNode, ignoredNode.childCount)
      }
    }
  }
}
