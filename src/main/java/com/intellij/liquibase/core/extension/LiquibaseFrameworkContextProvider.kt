package com.intellij.liquibase.core.extension

import com.intellij.codeInsight.daemon.quickFix.NewFileLocation
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.util.text.SemVer

/**
 * What a framework (such as Spring Boot) knows about the Liquibase setup of a project.
 */
interface LiquibaseFrameworkContextProvider {
    fun isLiquibaseSupported(project: Project): Boolean

    fun findMainChangeLogFile(project: Project): VirtualFile?

    /**
     * Directories, relative to a source or resource root, that hold changelogs.
     */
    fun changelogDirPatterns(project: Project): List<String>

    /**
     * Quick fixes offered on an include whose changelog file does not exist yet.
     */
    fun createChangelogQuickFixes(element: PsiElement, location: NewFileLocation): List<LocalQuickFix>

    fun getLiquibaseVersion(project: Project): SemVer

    fun getSettingsLabels(project: Project): List<String>

    fun getSettingsContexts(project: Project): List<String>

    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName.create<LiquibaseFrameworkContextProvider>("com.intellij.liquibase.frameworkContextProvider")

        /**
         * The providers that support Liquibase in the project.
         */
        @JvmStatic
        fun getSupported(project: Project): List<LiquibaseFrameworkContextProvider> =
            EP_NAME.extensionList.filter { it.isLiquibaseSupported(project) }
    }
}
