package com.intellij.liquibase.orm.gui

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.edtWriteAction
import java.awt.BorderLayout
import javax.swing.tree.DefaultMutableTreeNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LiquibaseChangePanel(
    dialog: ChangeLogPreviewDialog, changeNode: DefaultMutableTreeNode
) : AbstractChangePanel(dialog, changeNode) {

    override suspend fun init() {
        val changeModel = changeNode.userObject as ChangeModel
        val text: String? = dialog.collectChangeSource(changeModel)

        // A null change source gives an empty editor.
        val xmlFileEditor = dialog.getTextEditor(text.orEmpty())
        // The top panel is built inside a write action; adding components happens afterwards on
        // the EDT.
        val topPanel = edtWriteAction {
            // No top panel for changes without a tag or under the "Ignored" node.
            if (changeModel.xmlTag != null
                && (changeNode.parent as? DefaultMutableTreeNode)?.userObject != "Ignored"
            ) {
                val tagName = changeModel.tagName
                when (tagName) {
                    "addNotNullConstraint" -> {
                        LiquibaseAddNotNullConstraintPanel(dialog, xmlFileEditor, changeModel.xmlTag!!)
                    }

                    else -> {
                        createAntagonistChangePanel(tagName)
                    }
                }
            } else null
        }
        withContext(Dispatchers.EDT) {
            if (topPanel != null) {
                add(topPanel, BorderLayout.NORTH)
            }
            // The editor is always added, even when no top panel exists.
            add(xmlFileEditor.component, BorderLayout.CENTER)
        }
    }
}
