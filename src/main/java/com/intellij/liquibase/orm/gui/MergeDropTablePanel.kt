/*
 * Panel for a dropTable change that lists createTable changes from the cache and merges the chosen
 * one into a renameTable.
 */
package com.intellij.liquibase.orm.gui

import javax.swing.tree.DefaultMutableTreeNode

class MergeDropTablePanel(dialog: ChangeLogPreviewDialog, dropTableNode: DefaultMutableTreeNode) : MergeTablePanel(dialog, dropTableNode) {
    init {
        init()
    }

    override fun getDropDownCaption(): String = "Merge with createTable (convert to renameTable)"

    override fun isCreateChange(): Boolean = false

    override fun updateXmlTag(selectedNode: DefaultMutableTreeNode) {
        // This panel's node is the drop side and the chosen node is the create side.
        updateXmlTag(this.targetNode, selectedNode)
    }
}
