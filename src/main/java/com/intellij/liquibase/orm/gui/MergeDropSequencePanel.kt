/*
 * Panel for a dropSequence change that lists createSequence changes from the cache and merges the
 * chosen one into a renameSequence.
 */
package com.intellij.liquibase.orm.gui

import javax.swing.tree.DefaultMutableTreeNode

class MergeDropSequencePanel(dialog: ChangeLogPreviewDialog, dropSequenceNode: DefaultMutableTreeNode)
    : MergeSequencePanel(dialog, dropSequenceNode) {
    init {
        init()
    }

    override fun getDropDownCaption(): String = "Merge with createSequence (convert to renameSequence)"

    override fun isCreateChange(): Boolean = false

    override fun updateXmlTag(selectedNode: DefaultMutableTreeNode) {
        // This panel's node is the drop side and the chosen node is the create side.
        updateXmlTag(this.targetNode, selectedNode)
    }
}
