package com.intellij.liquibase.orm.gui

import java.util.Locale
import javax.swing.tree.DefaultMutableTreeNode

/**
 * Index of the tree's opposite changes: a created and a dropped table, sequence or column of the
 * same table can be merged into one rename. After compact() only kinds with both sides remain.
 */
class AntagonistChangesCache {

  val tables = Item()
  val sequences = Item()

  /**
   * Column changes by lowercased table name.
   */
  val columns: MutableMap<String, Item> = mutableMapOf()

  fun clear() {
    tables.clear()
    sequences.clear()
    columns.clear()
  }

  fun add(node: DefaultMutableTreeNode) {
    val changeModel = node.userObject as? ChangeModel ?: return
    when (changeModel.tagName) {
      "createTable" -> tables.createChanges.add(node)
      "dropTable" -> tables.dropChanges.add(node)
      "createSequence" -> sequences.createChanges.add(node)
      "dropSequence" -> sequences.dropChanges.add(node)
      "addColumn", "dropColumn" -> {
        val tableName = changeModel.tableName ?: return
        val item = columns.getOrPut(tableName.lowercase(Locale.ROOT)) { Item() }
        if (changeModel.tagName == "addColumn") item.createChanges.add(node) else item.dropChanges.add(node)
      }
    }
  }

  /**
   * Drops every kind that lacks either side, since it has nothing to merge with.
   */
  fun compact() {
    tables.compact()
    sequences.compact()
    columns.values.forEach { it.compact() }
    columns.values.removeIf { it.createChanges.isEmpty() }
  }

  /**
   * The opposite column changes of the table: drops for a created column, creates for a dropped
   * one. Changes of the same column come first.
   */
  fun getPopupChangeNodes(tableName: String, columnName: String?, isCreate: Boolean): List<DefaultMutableTreeNode> {
    val item = columns[tableName.lowercase(Locale.ROOT)] ?: return emptyList()
    val nodes = if (isCreate) item.dropChanges else item.createChanges
    return nodes.sortedBy { !(it.userObject as ChangeModel).columnName.equals(columnName, ignoreCase = true) }
  }

  class Item {
    val createChanges: MutableList<DefaultMutableTreeNode> = mutableListOf()
    val dropChanges: MutableList<DefaultMutableTreeNode> = mutableListOf()

    fun removeNode(node: DefaultMutableTreeNode) {
      createChanges.remove(node)
      dropChanges.remove(node)
    }

    fun clear() {
      createChanges.clear()
      dropChanges.clear()
    }

    fun compact() {
      if (createChanges.isEmpty() || dropChanges.isEmpty()) clear()
    }
  }
}
