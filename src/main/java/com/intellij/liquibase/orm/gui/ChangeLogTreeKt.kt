@file:JvmName("ChangeLogTreeKt")

package com.intellij.liquibase.orm.gui

import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeNode

/**
 * Walks up from this node, itself included, to the first node whose user object is a T. It returns
 * null only if the parent chain leaves DefaultMutableTreeNode. If it meets a node with a null user
 * object first, it returns that node.
 */
inline fun <reified T> DefaultMutableTreeNode.getParentNodeOfUserObjectType(): DefaultMutableTreeNode? {
    var result: DefaultMutableTreeNode? = this
    var parent: TreeNode? = null
    while (result != null && result.userObject != null) {
        if (result.userObject is T) {
            break
        }
        parent = result.getParent()
        result = if (parent is DefaultMutableTreeNode) parent as DefaultMutableTreeNode else null
    }

    return result
}

/**
 * Searches only direct children unless isDeep. A deep search is depth-first, listing each match
 * before its descendants.
 */
fun DefaultMutableTreeNode.getChildrenNodeByUserObjectType(userObjectType: Class<*>, isDeep: Boolean = false): Collection<DefaultMutableTreeNode> {
    val result = mutableListOf<DefaultMutableTreeNode>()
    val childCount = getChildCount()
    for (i in 0 until childCount) {
        val child = getChildAt(i) as? DefaultMutableTreeNode ?: continue
        child.userObject?.let {
            if (userObjectType.isAssignableFrom(it.javaClass)) {
                result.add(child)
            }
        }
        if (isDeep) {
            result.addAll(child.getChildrenNodeByUserObjectType(userObjectType, isDeep))
        }
    }

    return result
}

fun AnActionEvent.setPresentationEnabled(isEnabled: Boolean) {
    // In the tree popup a disabled action is also hidden. Elsewhere it stays visible but disabled.
    if (place == "changeLogTreePopup") {
        presentation.setEnabledAndVisible(isEnabled)
    }
    else {
        presentation.setEnabled(isEnabled)
    }
}

/**
 * The same search as the extension form, called with the node as its first argument.
 */
@JvmName("getChildrenNodesOf")
fun getChildrenNodeByUserObjectType(node: DefaultMutableTreeNode, userObjectType: Class<*>, isDeep: Boolean = false): List<DefaultMutableTreeNode> =
    node.getChildrenNodeByUserObjectType(userObjectType, isDeep).toList()
