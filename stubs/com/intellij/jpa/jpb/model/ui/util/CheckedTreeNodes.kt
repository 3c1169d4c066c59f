// Stand-in for the IDE host: checking and reading the check marks below a checkbox tree node.
@file:JvmName("CheckedTreeNodes")

package com.intellij.jpa.jpb.model.ui.util

import com.intellij.ui.CheckedTreeNode

private fun CheckedTreeNode.descendants(): List<CheckedTreeNode> =
    children().toList().filterIsInstance<CheckedTreeNode>().flatMap { listOf(it) + it.descendants() }

fun CheckedTreeNode.selectAllChildNodes() = descendants().forEach { it.isChecked = true }

fun CheckedTreeNode.unselectAllChildNodes() = descendants().forEach { it.isChecked = false }

val CheckedTreeNode.selectedNodes: List<CheckedTreeNode>
    get() = descendants().filter { it.isChecked }
