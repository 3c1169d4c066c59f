/*
 * Panel for a createSequence change that lists dropSequence changes from the cache and merges the
 * chosen one into a renameSequence.
 */
package com.intellij.liquibase.orm.gui

import javax.swing.tree.DefaultMutableTreeNode

class MergeCreateSequencePanel(dialog: ChangeLogPreviewDialog, createSequenceNode: DefaultMutableTreeNode)
    : MergeSequencePanel(dialog, createSequenceNode) {
    init {
        init()
    }

    override fun getDropDownCaption(): String = "Merge with dropSequence (convert to renameSequence)"

    override fun isCreateChange(): Boolean = true

    override fun updateXmlTag(selectedNode: DefaultMutableTreeNode) {
        // The chosen node is passed as the drop side and this panel's own node as the create side.
        updateXmlTag(selectedNode, this.targetNode)
    }
}
