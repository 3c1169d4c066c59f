package com.intellij.liquibase.core.extension

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

/**
 * Suggests the directory a new changelog goes to when the action context names none.
 */
interface ChangelogDirectoryProvider {
    fun findChangelogDirectory(project: Project, e: AnActionEvent): PsiDirectory?

    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName.create<ChangelogDirectoryProvider>("com.intellij.liquibase.changelogDirectoryProvider")

        /**
         * The answer of the first provider that has one.
         */
        @JvmStatic
        fun getChangelogDirectory(project: Project, e: AnActionEvent): PsiDirectory? =
            EP_NAME.extensionList.firstNotNullOfOrNull { it.findChangelogDirectory(project, e) }
    }
}
