/*
 * Base for change-log tree actions that set one value on the selected change sets. actionPerformed
 * takes an input component from getField and shows it in a FieldDialog titled with the action's
 * text. On OK it passes that same component to commit for each selected node holding a
 * ChangeSetModel. update enables the action only when every selected node holds one.
 */
package com.intellij.liquibase.orm.action

import com.intellij.liquibase.orm.gui.ChangeLogPreviewDialog
import com.intellij.liquibase.orm.gui.ChangeLogTree
import com.intellij.liquibase.orm.gui.ChangeSetModel
import com.intellij.liquibase.orm.gui.FieldDialog
import com.intellij.liquibase.orm.gui.setPresentationEnabled
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import javax.swing.JComponent

abstract class ChangeSetValueAction<T : JComponent> : AnAction() {
    override fun actionPerformed(e: AnActionEvent) {
        val tree = ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext)!!
        val nodes = tree.selectedNodes
        if (nodes.isEmpty()) {
            return
        }

        val field = getField(tree)
        if (FieldDialog(tree.project, templatePresentation.text!!, field).showAndGet()) {
            nodes
                    .map { (it.userObject as? ChangeSetModel) }
                    .filterNotNull()
                    .forEach { commit(it, field) }

            // Clearing and restoring the same selection paths notifies the tree's selection
            // listeners again, so anything shown for the selection is rebuilt after the commits.
            val selectionPaths = tree.selectionPaths
            tree.selectionPaths = null
            tree.selectionPaths = selectionPaths
        }
    }

    abstract fun getField(tree: ChangeLogTree): T

    abstract fun commit(changeSetModel: ChangeSetModel, field: T)

    override fun update(e: AnActionEvent) {
        val nodes = ChangeLogPreviewDialog.CHANGE_LOG_TREE_KEY.getData(e.dataContext)?.selectedNodes
        val isEnabled = !nodes.isNullOrEmpty()
                && nodes.all {
            (it.userObject as? ChangeSetModel) != null
        }

        e.setPresentationEnabled(isEnabled)
    }

}
