/*
 * Panel for a drop-side column change that offers addColumn changes to merge with, reading the old
 * name from its own tag and the new name from the add tag.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.psi.xml.XmlTag

import javax.swing.tree.DefaultMutableTreeNode

class MergeDropColumnPanel(dialog: ChangeLogPreviewDialog, dropColumnNode: DefaultMutableTreeNode)
    : MergeColumnPanel(dialog, dropColumnNode) {
    init {
        init()
    }

    override fun getDropDownCaption(): String = "Merge with addColumn"

    override fun isCreateChange(): Boolean = false

    override fun updateXmlTag(selectedNode: DefaultMutableTreeNode) {
        // This panel's node goes first and the chosen add node second.
        updateXmlTag(this.targetNode, selectedNode)
    }

    override fun getOldColumnName(targetXmlTag: XmlTag?): String? {
        // Null when there is no target tag or the tag has no columnName attribute.
        return targetXmlTag?.getAttributeValue("columnName")
    }

    override fun getNewColumnName(valueTag: XmlTag?): String? {
        // The new name is the name attribute of the add-side tag.
        return getAttrValueFromAddTag(valueTag, "name")
    }
}
