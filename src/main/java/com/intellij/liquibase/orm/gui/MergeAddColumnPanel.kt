/*
 * Adapts the column-merge panel to an addColumn tree node, reading the old column name from its
 * tag's name attribute and the new one from the selected tag's columnName.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.psi.xml.XmlTag

import javax.swing.tree.DefaultMutableTreeNode

class MergeAddColumnPanel(dialog: ChangeLogPreviewDialog, addColumnNode: DefaultMutableTreeNode) :
	MergeColumnPanel(dialog, addColumnNode) {
	init {
		init()
	}

	override fun getDropDownCaption(): String {
		return "Merge with dropColumn"
	}

	override fun isCreateChange(): Boolean {
		return true
	}

	/**
	 * Merges the selected node into the inherited targetNode through the two-argument overload.
	 */
	override fun updateXmlTag(selectedNode: DefaultMutableTreeNode) {
		updateXmlTag(selectedNode, targetNode)
	}

	override fun getOldColumnName(targetXmlTag: XmlTag?) =
		getAttrValueFromAddTag(targetXmlTag, "name")

	/**
	 * Yields null when no tag is given.
	 */
	override fun getNewColumnName(valueTag: XmlTag?) =
		if (valueTag != null) {
			valueTag.getAttributeValue("columnName")
		} else {
			null
		}
}
