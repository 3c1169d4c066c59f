/*
 * Builds the preview panel for one change-log tree node and re-renders a tag's source in the
 * dialog's chosen format. init reads the node's ChangeModel, gets its source text from the dialog,
 * and builds an optional top panel in an EDT write action. It then attaches that panel and the
 * editor on the EDT. updateByTag is the refresh used by the not-null constraint panel.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.ui.editor.PreviewTextEditor
import com.intellij.jpa.jpb.model.util.XmlHelper
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.orm.config.LiquibaseChange
import com.intellij.liquibase.orm.extension.ChangeLogWriterEP
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.edtWriteAction
import com.intellij.psi.xml.XmlTag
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

        // A null source yields an empty editor instead of failing.
        val xmlFileEditor = dialog.getTextEditor(text.orEmpty())
        val topPanel = edtWriteAction {
            // No top panel is built for a change without a tag or one whose parent node is the
            // ignored group, so only the editor is shown.
            if (changeModel.xmlTag != null
                && (changeNode.parent as? DefaultMutableTreeNode)?.userObject != ChangeLogTree.IGNORED_NAME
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
            add(xmlFileEditor.component, BorderLayout.CENTER)
        }
    }
}

internal fun updateByTag(
    editor: PreviewTextEditor,
    xmlTag: XmlTag,
    dialog: ChangeLogPreviewDialog
) {
    val xmlSource = xmlTag.text
    val fileType = dialog.fileType
    // Null or blank tag text is assigned to the editor as is, with no formatting.
    val text = if (xmlSource.isNullOrBlank()) {
        xmlSource
    } else if (fileType != null && fileType != LiquibaseFileType.XML) {
        ChangeLogWriterEP.getInstance(dialog.project, fileType)
            .collectChangeSource(ChangeModel(xmlTag, LiquibaseChange.DangerLevel.SAFE), dialog.database, null)
    } else {
        XmlHelper.reformatXmlSource(dialog.project, xmlSource)
    }
    editor.text = text
}
