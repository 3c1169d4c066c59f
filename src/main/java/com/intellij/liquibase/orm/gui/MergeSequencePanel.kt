/*
 * Shared base for sequence merge panels. init adds a drop-down link whose popup lists sequence
 * changes of the opposite kind from the tree's antagonist cache. Picking one calls the subclass
 * updateXmlTag, which passes the drop and create nodes, in that order, to the two-node
 * updateXmlTag here. That method builds a renameSequence tag from both tags, swaps it in with
 * replaceDropTag, then calls removeDropAndSelectAdd. Subclasses call init from their own init
 * block.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.components.DropDownLink

import javax.swing.JList
import javax.swing.ListSelectionModel
import javax.swing.tree.DefaultMutableTreeNode

abstract class MergeSequencePanel(dialog: ChangeLogPreviewDialog, targetNode: DefaultMutableTreeNode) :
        AbstractMergePanel(dialog, targetNode) {
    fun init() {
        // popupChangeNodes is read each time the lambda runs, not when init runs, so the list
        // follows the cache at that moment.
        val mergeField = DropDownLink(getDropDownCaption()) {
            val allPopupChangeNodes = popupChangeNodes
            val builder = JBPopupFactory.getInstance().createPopupChooserBuilder(allPopupChangeNodes)
                    .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                    .setRenderer(object : ColoredListCellRenderer<DefaultMutableTreeNode>() {
                        override fun customizeCellRenderer(list: JList<out DefaultMutableTreeNode>, value: DefaultMutableTreeNode?, index: Int, selected: Boolean, hasFocus: Boolean) {
                            // Rows whose node holds no ChangeModel are left blank.
                            val changeModel = value?.userObject as? ChangeModel ?: return
                            append(changeModel.presentableName)
                        }
                    })
            builder.setItemChosenCallback { selected -> updateXmlTag(selected) }
                    .createPopup()
        }
        addMergeComponent(mergeField)
    }

    protected fun updateXmlTag(dropSequenceNode: DefaultMutableTreeNode, createSequenceNode: DefaultMutableTreeNode) {
        // If either node lacks a ChangeModel or an XML tag, the method returns with no edits.
        val createTag = (createSequenceNode.userObject as? ChangeModel)?.xmlTag ?: return
        val dropTag = (dropSequenceNode.userObject as? ChangeModel)?.xmlTag ?: return
        val oldSequenceName = dropTag.getAttributeValue("sequenceName")
        val newSequenceName = createTag.getAttributeValue("sequenceName")
        // A missing name prints as the text null, e.g. oldSequenceName="null".
        var newTagSource = "<renameSequence oldSequenceName=\"$oldSequenceName" +
                "\" newSequenceName=\"$newSequenceName\""

        val newSchemaName = createTag.getAttributeValue("schemaName")
        // schemaName is taken only from the create tag and is left out when it is null or blank.
        if (!newSchemaName.isNullOrBlank()) {
            newTagSource += " schemaName=\"$newSchemaName\""
        }
        newTagSource += "/>"

        replaceDropTag(createSequenceNode, dropTag, newTagSource)
        removeDropAndSelectAdd(dropSequenceNode, createSequenceNode)
    }

    private val popupChangeNodes: MutableList<DefaultMutableTreeNode>
        get() {
            val changeItem = tree.antagonistChangesCache.sequences
            // A create-side panel offers drop changes, and a drop-side panel offers create
            // changes.
            return if (isCreateChange()) changeItem.dropChanges else changeItem.createChanges
        }
}
