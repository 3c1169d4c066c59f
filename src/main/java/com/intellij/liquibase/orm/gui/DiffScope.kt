/*
 * Lists the scopes a diff can search and turns each one into a GlobalSearchScope for a project.
 * Each display text comes from the bundle and also serves as the default id, which findById uses
 * to restore a stored choice. SelectedEntities is built from customScopeFiles, so that list must
 * be set before toSearchScope is called.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore

enum class DiffScope(val presentation: String,
                     val id: String = presentation) {
    AllPlaces(JpaModelBundle.message("diff.scope.all.places")),
    Project(JpaModelBundle.message("diff.scope.project")),
    ProjectAndLibraries(JpaModelBundle.message("diff.scope.project.and.libraries")),
    ProjectAndTests(JpaModelBundle.message("diff.scope.project.and.tests")),
    TestOnly(JpaModelBundle.message("diff.scope.test")),
    SelectedEntities(JpaModelBundle.message("diff.scope.selected.entities"));

    /**
     * Enum constants are single instances, so this list is shared by every user of the constant.
     */
    var customScopeFiles: List<VirtualFile> = emptyList()

    fun toSearchScope(project: com.intellij.openapi.project.Project): GlobalSearchScope = when (this) {
        AllPlaces -> GlobalSearchScope.allScope(project)
        Project -> GlobalSearchScopesCore.projectProductionScope(project)
        // Everything except project tests, so production sources and libraries remain.
        ProjectAndLibraries -> GlobalSearchScope.allScope(project)
            .intersectWith(GlobalSearchScope.notScope(GlobalSearchScopesCore.projectTestScope(project)))
        ProjectAndTests -> GlobalSearchScope.projectScope(project)
        TestOnly -> GlobalSearchScopesCore.projectTestScope(project)
        SelectedEntities -> GlobalSearchScope.filesScope(project, customScopeFiles)
    }

    override fun toString(): String = presentation

    companion object {
        /**
         * Returns null for a null or unknown id.
         */
        fun findById(id: String?): DiffScope? = entries.find { it.id == id }
    }
}
