/*
 * Shows an SQL text in a modal dialog with a read-only, SQL-highlighted editor and an OK button as
 * its only action. The text's line separators are normalised before it goes into a document. The
 * editor opens with both scrollbars visible and the caret at the start.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle.message
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.EditorTextField

import java.awt.Dimension

import javax.swing.Action
import javax.swing.JComponent

class SqlPreviewDialog(val text: String, project: Project) : HDialogWrapper(project) {

    init {
        title = message("ddl.preview")
        // Called after the title is set; it builds the dialog, which in turn calls
        // createCenterPanel.
        init()
    }

    override fun createCenterPanel(): JComponent {
        val sqlType = FileTypeManager.getInstance().findFileTypeByName("SQL")
        // Editor documents accept only line feeds, so CRLF or CR separators are converted first.
        val doc = EditorFactory.getInstance().createDocument(StringUtil.convertLineSeparators(text))
        val editor = EditorTextField(doc, project, sqlType, true, false)
        editor.preferredSize = Dimension(800, 600)
        editor.addSettingsProvider {
            it.isVerticalScrollbarVisible = true
            it.isHorizontalScrollbarVisible = true
            it.caretModel.moveToOffset(0)
        }
        return editor
    }

    /**
     * Key under which the platform remembers the dialog's size and position between openings.
     */
    override fun getDimensionServiceKey(): String = "com.intellij.jpb.liquibase.action.SqlPreviewDialog"

    override fun createActions(): Array<Action> {
        return arrayOf(okAction)
    }
}
