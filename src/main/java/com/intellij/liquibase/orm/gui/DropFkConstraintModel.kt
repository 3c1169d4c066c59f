package com.intellij.liquibase.orm.gui

import javax.swing.tree.DefaultMutableTreeNode

/**
 * A dropForeignKeyConstraint change of the tree with the names that pair it with its add change.
 */
class DropFkConstraintModel(
  val node: DefaultMutableTreeNode,
  val baseTableName: String?,
  val constraintName: String?,
) {
  companion object {
    /**
     * Null for any node that is not a dropForeignKeyConstraint change.
     */
    fun create(node: DefaultMutableTreeNode): DropFkConstraintModel? {
      val changeModel = node.userObject as? ChangeModel ?: return null
      if (changeModel.tagName != "dropForeignKeyConstraint") return null
      val tag = changeModel.xmlTag ?: return null
      return DropFkConstraintModel(node, tag.getAttributeValue("baseTableName"), tag.getAttributeValue("constraintName"))
    }
  }
}
