package com.intellij.liquibase.orm.action.item

import com.intellij.liquibase.orm.action.CreateChangeLogAction.Companion.INIT_DIRECTORY_NAME
import com.intellij.liquibase.orm.action.CreateChangeLogAction.Companion.INIT_FILE_NAME
import com.intellij.liquibase.orm.action.CreateDiffChangeLogAction
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * Generates the diff changes into a changelog: runs the diff changelog action for that file, so
 * that its preview appends the changesets to it.
 */
open class DiffChangesItem {

    protected open val actionId: String = CreateDiffChangeLogAction.ID

    /**
     * From a quick fix the action takes the changelog's folder and name from the event data,
     * otherwise (the palette place) from the file selected in the editor.
     */
    fun actionPerformed(project: Project, psiFile: PsiFile, fromQuickFix: Boolean) {
        val place = if (fromQuickFix) CreateDiffChangeLogAction.CHANGELOG_QUICK_FIX else "JpaPaletteDiffAction"
        performAction(actionId, place, mapOf(
            CommonDataKeys.PROJECT to project,
            CommonDataKeys.PSI_FILE to psiFile,
            LangDataKeys.VIRTUAL_FILE to psiFile.virtualFile,
            INIT_DIRECTORY_NAME to psiFile.containingDirectory?.virtualFile?.path,
            INIT_FILE_NAME to psiFile.name
        ))
    }
}

/**
 * Updates the registered action with an event of the given place and data, and performs it when
 * it is enabled.
 */
internal fun performAction(actionId: String, place: String, data: Map<DataKey<*>, Any?>) {
    val action = ActionManager.getInstance().getAction(actionId) ?: return
    val dataContext = object : DataContext {
        @Suppress("UNCHECKED_CAST")
        override fun <T> getData(key: DataKey<T>): T? = data[key] as T?
    }
    val event = AnActionEvent(dataContext, Presentation(), place, null)
    action.update(event)
    if (event.presentation.isEnabled) {
        action.actionPerformed(event)
    }
}
