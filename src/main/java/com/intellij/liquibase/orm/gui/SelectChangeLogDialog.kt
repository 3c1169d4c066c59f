/*
 * Asks the user to pick a change log from the root node's ChangeLogModel children, or a trailing
 * text entry for a new change set. createCenterPanel fills the combo box and assigns
 * changeLogField, which changeLogNode reads afterwards. Subclasses can extend the form by
 * overriding createFormBuilder, or change the offered nodes by overriding changeLogNodes.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.util.ui.FormBuilder
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.tree.DefaultMutableTreeNode

open class SelectChangeLogDialog (project: Project, val tree: ChangeLogTree): HDialogWrapper(project) {

    init {
        title = LiquibaseResourceBundle.message("choose.change.log")
        init()
    }

    override fun createCenterPanel(): JComponent? {
        changeLogField = ComboBox<Any>()

        for (changeLogNode in changeLogNodes) {
            changeLogField.addItem(changeLogNode)
        }

        // Added last as a plain string, so choosing it makes changeLogNode return null.
        changeLogField.addItem(LiquibaseResourceBundle.message("select.change.dialog.newChangeSet"))
        changeLogField.renderer = ChangeLogCellRender()

        return createFormBuilder().panel
    }

    open fun createFormBuilder(): FormBuilder{

        return FormBuilder.createFormBuilder()
            .addLabeledComponent(
                LiquibaseResourceBundle.messageWithColon("change.log"),
                changeLogField
            )

    }

    open class ChangeLogCellRender : ColoredListCellRenderer<Any?>() {
        override fun customizeCellRenderer(list: JList<out Any?>, value: Any?, index: Int, selected: Boolean, hasFocus: Boolean) {
            // Strings show as they are, tree nodes show their ChangeLogModel's file name, and
            // anything else renders blank.
            if (value is String) {
                append(value.toString())
            } else if (value is DefaultMutableTreeNode) {
                val userObject = value.userObject
                if (userObject is ChangeLogModel) {
                    append(userObject.fileName)
                }
            }
        }
    }

    /**
     * Assigned by createCenterPanel; reading it before then throws.
     */
    lateinit var changeLogField: ComboBox<Any>

    val changeLogNode: DefaultMutableTreeNode? get() {
        if (changeLogField.selectedItem is DefaultMutableTreeNode) {
            val value = changeLogField.selectedItem
            return value as DefaultMutableTreeNode
        }
        return null
    }

    protected open val changeLogNodes: Collection<DefaultMutableTreeNode>
        get() = tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java)


}
