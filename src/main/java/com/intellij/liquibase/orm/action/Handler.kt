/*
 * Moves the tree's selected changesets and changes under one changelog node. run first collects
 * the selected changeset nodes, then handles each selected change: if its changeset still holds
 * unselected children, the change moves into a new changeset made per source changeset id;
 * otherwise the whole source changeset is moved. Only after that pass are the collected nodes
 * detached and appended to the target changelog, which is then expanded and selected.
 * chooseChangeLogNode lets the user pick a target through a dialog when the root holds more than
 * one changelog, and otherwise creates a new changelog.
 */
package com.intellij.liquibase.orm.action

import com.intellij.liquibase.orm.gui.ChangeLogModel
import com.intellij.liquibase.orm.gui.ChangeLogTree
import com.intellij.liquibase.orm.gui.ChangeModel
import com.intellij.liquibase.orm.gui.ChangeSetModel
import com.intellij.liquibase.orm.gui.SelectChangeLogDialog
import com.intellij.liquibase.orm.gui.getChildrenNodeByUserObjectType
import com.intellij.util.ui.tree.TreeUtil

import java.util.LinkedHashSet

import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

/**
 * Moves the selected changesets and changes into a changelog chosen by the user.
 */
internal class Handler(val tree: ChangeLogTree) {

    fun run() {
        val selectedNodes = tree.selectedNodes
        if (selectedNodes.isEmpty()) return
        // A null target means the dialog was cancelled, so the tree is left unchanged.
        val changeLogNode = chooseChangeLogNode(selectedNodes) ?: return

        // Holds the ids of changesets already handled, so each source changeset gets at most one
        // new changeset or one whole move.
        val existsChangeSetIds = LinkedHashSet<String>()
        val changeSetNodes = selectedNodes.filter { it.userObject is ChangeSetModel }.toMutableList()
        changeSetNodes.forEach { existsChangeSetIds.add((it.userObject as ChangeSetModel).id) }
        // Selected changesets are detached before being re-inserted.
        val toRemoveNodes = changeSetNodes.toMutableList()
        val newChangeSetNodes = mutableMapOf<String, DefaultMutableTreeNode>()

        selectedNodes.forEach { node ->
            //if user selects changeSet - we don't do anything with it
            if (node.userObject is ChangeModel) {
                val parentNode = node.parent as? DefaultMutableTreeNode ?: return@forEach
                val changeSet = parentNode.userObject as? ChangeSetModel ?: return@forEach
                //for every change get parent changeset node and check if it has other nodes except selected
                val hasOtherChildren = tree.getChildren(parentNode).any { it !in selectedNodes }
                val changeSetId = changeSet.id
                // add returns false if the id is already present, either because the changeset
                // itself was selected or because an earlier change from it was handled. Example: a
                // changeset holds A, B and C, and A and B are selected. A creates a new changeset,
                // and B joins it here, while C stays in place. If the changeset itself was
                // selected, no entry exists, so nothing moves.
                if (!existsChangeSetIds.add(changeSetId)) {
                    if (hasOtherChildren) {
                        newChangeSetNodes[changeSetId]?.let {
                            tree.myTreeModel.removeNodeFromParent(node)
                            it.add(node)
                        }
                    }
                } else {
                    if (hasOtherChildren) {
                        val model = tree.builder.newChangeSetModel().apply { author = changeSet.author }
                        val newChangeSetNode = DefaultMutableTreeNode(model)
                        tree.myTreeModel.removeNodeFromParent(node)
                        newChangeSetNode.add(node)
                        changeSetNodes.add(newChangeSetNode)
                        newChangeSetNodes[changeSetId] = newChangeSetNode
                    } else {
                        // Every child of this changeset is selected, so the existing changeset
                        // node moves as a whole and the change stays inside it.
                        changeSetNodes.add(parentNode)
                        toRemoveNodes.add(parentNode)
                    }
                }
            }
        }

        // Skips nodes that no longer have a parent.
        toRemoveNodes.filter { it.parent != null }.forEach { tree.myTreeModel.removeNodeFromParent(it) }
        changeSetNodes.forEach {
            // Appending at childCount keeps the collected order at the end of the target
            // changelog.
            tree.myTreeModel.insertNodeInto(it, changeLogNode, changeLogNode.childCount)
        }
        tree.expandPath(TreePath(changeLogNode.path))
        TreeUtil.selectInTree(changeLogNode, true, tree)
    }

    /**
     * Show dialog with changelists if there are more than one changelist in the tree.
     * Otherwise, create a new changeList node and return it.
     */
    private fun chooseChangeLogNode(nodes: Collection<DefaultMutableTreeNode>): DefaultMutableTreeNode? {
        val allChangeLogNodes = tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java)
        //if there are more than one changeList - let user choose changeList
        if (allChangeLogNodes.size > 1) {
            object : SelectChangeLogDialog(tree.project, tree) {
                override val changeLogNodes: Collection<DefaultMutableTreeNode> get() {
                    // walk up from the first node to its enclosing changelog node
                    val changeLogNode = nodes.firstOrNull()?.let { first ->
                        var result: DefaultMutableTreeNode? = first
                        // Climbs parents until it reaches a changelog, a node whose userObject is
                        // null, or the top of the tree.
                        while (result != null && result.userObject != null && result.userObject !is ChangeLogModel) {
                            result = result.parent as? DefaultMutableTreeNode
                        }
                        result
                    }
                    // The changelog holding the first selected node is left out, so it cannot be
                    // picked as the target.
                    return allChangeLogNodes.filter { it != changeLogNode }
                }
            }.apply {
                if (!showAndGet()) return null
                // Uses the changelog picked in the dialog, or creates a new one when none was
                // picked.
                return changeLogNode ?: createAndAddChangeLogNode()
            }
        }

        return createAndAddChangeLogNode()
    }

    /**
     * Create new changeList node
     */
    private fun createAndAddChangeLogNode(): DefaultMutableTreeNode {
        // Inserts before the last root child. With 3 children, the index is 2, and the same index
        // is passed to createChangeLogModel.
        val newIdx = tree.rootNode.childCount - 1
        val node = DefaultMutableTreeNode(tree.builder.createChangeLogModel(newIdx))
        tree.myTreeModel.insertNodeInto(node, tree.rootNode, newIdx)
        return node
    }
}
