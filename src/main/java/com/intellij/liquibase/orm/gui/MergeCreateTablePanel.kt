/*
 * Panel for a createTable change that lists dropTable changes from the cache and merges the chosen
 * one into a renameTable.
 */
package com.intellij.liquibase.orm.gui

import javax.swing.tree.DefaultMutableTreeNode

class MergeCreateTablePanel(dialog: ChangeLogPreviewDialog, createTableNode: DefaultMutableTreeNode) : MergeTablePanel(dialog, createTableNode) {
    init {
        init()
    }

    override fun getDropDownCaption(): String = "Merge with dropTable (convert to renameTable)"

    override fun isCreateChange(): Boolean = true

    override fun updateXmlTag(selectedNode: DefaultMutableTreeNode) {
        // The chosen node is the drop side and this panel's node is the create side.
        updateXmlTag(selectedNode, this.targetNode)
    }
}
