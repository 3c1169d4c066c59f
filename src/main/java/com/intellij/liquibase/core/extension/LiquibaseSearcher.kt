package com.intellij.liquibase.core.extension

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope

/**
 * Finds the changelog files of a scope, and the contexts and labels their changesets use.
 * Implementations are made per project: a constructor taking the project is given it.
 */
interface LiquibaseSearcher {
    fun collectChangelogFiles(scope: GlobalSearchScope): Collection<PsiFile>

    fun findAllContexts(scope: GlobalSearchScope): Collection<String>

    fun findAllLabels(scope: GlobalSearchScope): Collection<String>

    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName.create<LiquibaseSearcher>("com.intellij.liquibase.searcher")

        @JvmStatic
        fun getAllImplementations(project: Project): List<LiquibaseSearcher> = EP_NAME.getExtensionList(project)
    }
}
