/*
 * Wraps a tree node as a table row, showing its ChangeModel text and starting out selected.
 */
package com.intellij.liquibase.orm.gui

import javax.swing.tree.DefaultMutableTreeNode

class ChangeNodeInfo(val changeNode: DefaultMutableTreeNode) {

  val presentableText = changeNode.userObject?.let { it as? ChangeModel }?.let {
    "${it.tagName} (${it.presentableName})"
  }
  var isSelected = true
}
