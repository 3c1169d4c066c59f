/*
 * Adds a second combo box to the inherited change log picker, listing every change set node found
 * under the parent's change log nodes plus a trailing entry for a new change set. A listener on
 * the inherited change log combo keeps the two combo boxes in step. A custom renderer shows each
 * change set's id, followed in grey by the name and tag of its first change. Callers read the
 * choice through changeSetNode.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.liquibase.core.msg.LiquibaseResourceBundle.message
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle.messageWithColon
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.util.NlsSafe
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.FormBuilder

import javax.swing.JList
import javax.swing.tree.DefaultMutableTreeNode

open class SelectChangeSetDialog(project: Project, tree: ChangeLogTree) : SelectChangeLogDialog(project, tree) {

    /**
     * Holds tree nodes for existing change sets and one plain string for the new entry, hence the
     * Any element type; it is assigned in createFormBuilder.
     */
    lateinit var changeSetField: ComboBox<Any>

    init {
        title = message("choose.change.set")
    }

    override fun createFormBuilder(): FormBuilder {
        val newChangeSetItem = message("select.change.dialog.newChangeLog")
        val newChangeLogItem = message("select.change.dialog.newChangeSet")
        // A new change log has no change sets yet, so the change set choice is fixed and disabled
        changeLogField.addActionListener {
            val selectedItem = changeLogField.selectedItem
            if (selectedItem == newChangeLogItem) {
                changeSetField.selectedItem = newChangeSetItem
            }
            // Any other selection re-enables the combo but leaves its current item as it was.
            changeSetField.isEnabled = selectedItem != newChangeLogItem
        }
        changeSetField = ComboBox()
        for (changeLogNode in changeLogNodes) {
            val sets = changeLogNode.getChildrenNodeByUserObjectType(ChangeSetModel::class.java)
            for (changeSetNode in sets) {
                changeSetField.addItem(changeSetNode)
            }
        }
        // Added after the loops, so the new entry always sits below all existing change sets.
        changeSetField.addItem(newChangeSetItem)
        changeSetField.renderer = object : ChangeLogCellRender() {
            override fun customizeCellRenderer(
                list: JList<*>,
                value: Any?,
                index: Int,
                selected: Boolean,
                hasFocus: Boolean,
            ) {
                super.customizeCellRenderer(list, value, index, selected, hasFocus)
                // Only nodes wrapping a ChangeSetModel get extra text; the new-entry string
                // returns here with just the base rendering.
                val model = (value as? DefaultMutableTreeNode)?.userObject as? ChangeSetModel ?: return
                append(model.id)
                getChangeSetPresentable(value as DefaultMutableTreeNode)?.let {
                    append(it, SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
            }
        }
        // The change set row is appended below whatever rows the parent form builder produces.
        return super.createFormBuilder().addLabeledComponent(messageWithColon("change.set"), changeSetField)
    }

    @NlsSafe
    private fun getChangeSetPresentable(node: DefaultMutableTreeNode): String? {
        // Only the first ChangeModel child is shown, and null is returned when there is none; e.g.
        // presentable name "Create table" and tag "createTable" give " Create table:createTable",
        // whose leading space separates it from the id.
        val firstChildNode = node.getChildrenNodeByUserObjectType(ChangeModel::class.java).firstOrNull()
        if (firstChildNode != null) {
            val changeModel = firstChildNode.userObject as ChangeModel
            return " ${changeModel.presentableName}:${changeModel.tagName}"
        }
        return null
    }

    /**
     * Null when the new-entry string is selected, since it is not a tree node.
     */
    val changeSetNode: DefaultMutableTreeNode? get() = changeSetField.selectedItem as? DefaultMutableTreeNode
}
