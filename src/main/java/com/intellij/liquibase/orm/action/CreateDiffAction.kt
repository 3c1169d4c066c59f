/*
 * Base for code-insight actions that build a Liquibase diff into the current change-log file. The
 * action applies only to files that LiquibaseConstant reports as change logs, and it is hidden in
 * Go to Action. Its handler delegates to the DiffChangesItem that each subclass supplies from
 * createDiffChangesItem.
 */
package com.intellij.liquibase.orm.action

import com.intellij.codeInsight.CodeInsightActionHandler
import com.intellij.codeInsight.actions.CodeInsightAction
import com.intellij.liquibase.core.LiquibaseConstant
import com.intellij.liquibase.orm.action.item.DiffChangesItem
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

abstract class CreateDiffAction : CodeInsightAction() {

    override fun update(e: AnActionEvent) {
        if (e.place == "GoToAction") {
            e.presentation.setEnabledAndVisible(false)
            return
        }
        super.update(e)
    }

    override fun isValidForFile(project: Project, editor: Editor, psiFile: PsiFile): Boolean {
        return LiquibaseConstant.isLiquibaseChangeLog(psiFile)
    }

    abstract fun createDiffChangesItem(): DiffChangesItem

    protected override fun getHandler(): CodeInsightActionHandler {
        return MyCodeInsightActionHandler()
    }

    /**
     * If the data context has no editor, the selected text editor is used instead, so the action
     * can still resolve a file when invoked without an editor in context.
     */
    protected override fun getEditor(dataContext: DataContext, project: Project, forUpdate: Boolean): Editor? {
        val editor = super.getEditor(dataContext, project, forUpdate)
        if (editor != null) {
            return editor
        }
        val fileEditorManager = FileEditorManager.getInstance(project)
        return fileEditorManager.getSelectedTextEditor()
    }

    inner class MyCodeInsightActionHandler : CodeInsightActionHandler {
        /**
         * Returning false keeps the handler out of a write action, so the DiffChangesItem's work
         * starts without write access held.
         */
        override fun startInWriteAction(): Boolean {
            return false
        }

        override fun invoke(project: Project, editor: Editor, psiFile: PsiFile) {
            // A new item is created on each invocation.
            createDiffChangesItem().actionPerformed(project, psiFile, false)
        }
    }

}
