/*
 * A dialog that shows a given stack trace in the IDE's stack trace editor panel, whose editor is
 * tied to the dialog's disposable.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts
import com.intellij.unscramble.AnalyzeStacktraceUtil
import javax.swing.JComponent

class StackTraceDialog(
    project: Project,
    private val stackTrace: String,
    @NlsContexts.DialogTitle dialogTitle: String
) : HDialogWrapper(project) {

    init {
        // The title is set before init(), which builds the dialog and its center panel.
        title = dialogTitle
        init()
    }

    override fun createCenterPanel(): JComponent {
        return AnalyzeStacktraceUtil.createEditorPanel(project, disposable).apply { text = stackTrace }
    }
}
