/*
 * Gates ORM-backed Liquibase actions. Update hides the action whenever the project's Liquibase
 * support check fails, and otherwise defers to the subclass hook. A framework counts as supported
 * only when a diff model provider is registered for its ORM framework.
 */
package com.intellij.liquibase.orm.action

import com.intellij.jpa.jpb.model.action.JpbProjectAction
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.liquibase.orm.LiquibaseHelper
import com.intellij.liquibase.orm.extension.OrmDiffModelProvider
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project

@Suppress("ComponentNotRegistered")
abstract class LiquibaseAction : JpbProjectAction() {

    override fun customUpdate(e: AnActionEvent, project: Project) {
        val helper = LiquibaseHelper.getInstance(project)
        // Returning early means liquibaseActionUpdate is never consulted when support is missing.
        if (!helper.isLiquibaseSupported(project)) {
            e.presentation.isEnabledAndVisible = false
            return
        }
        liquibaseActionUpdate(e, project)
    }

    abstract fun liquibaseActionUpdate(e: AnActionEvent, project: Project)

    override fun getActionUpdateThread(): ActionUpdateThread {
        // Presentation updates for these actions run on a background thread.
        return ActionUpdateThread.BGT
    }

    override fun isFrameworkSupported(project: Project, ormFramework: OrmFramework): Boolean {
        return OrmDiffModelProvider.findForFramework(ormFramework) != null
    }

}
