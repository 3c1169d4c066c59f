/*
 * Runs a Liquibase update against a relational data store taken from the action event. Visibility
 * depends on the support check and, inside the database view popup, also on a data store being
 * found. Execution first requires the Liquibase library, then hands the event, project and data
 * store to JpaLiquibaseUpdateUseCase.
 */
package com.intellij.liquibase.orm.action

import com.intellij.jpa.jpb.model.action.creation.EventDataProviderEP
import com.intellij.jpa.jpb.model.util.DiffHelper
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.LiquibaseHelper
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages

open class LiquibaseUpdateAction : LiquibaseAction() {

    /**
     * Replaces the inherited check entirely, so the subclass hook below is not reached through
     * this path.
     */
    override fun customUpdate(e: AnActionEvent, project: Project) {
        val isLiquibaseSupported = LiquibaseHelper.getInstance(project).isLiquibaseSupported(project, false)
        if (isActionInPlace(e, "DatabaseViewPopup")) {
            e.presentation.isEnabledAndVisible = isLiquibaseSupported &&
                                                 EventDataProviderEP.AGGREGATOR_NOT_DEFAULT.getRdbmsDataStore(e) != null
        } else {
            e.presentation.isEnabledAndVisible = isLiquibaseSupported
        }
    }

    override fun liquibaseActionUpdate(e: AnActionEvent, project: Project) {}

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        // Shows a warning dialog and stops, instead of launching, when the library is absent.
        if (!DiffHelper.hasLiquibaseLibrary(project)) {
            Messages.showWarningDialog(
                    project,
                    LiquibaseResourceBundle.message("liquibase.library.not.found.description"),
                    LiquibaseResourceBundle.message("liquibase.library.not.found")
            )
            return
        }
        // Execution reads the store through AGGREGATOR, while the popup visibility check above
        // uses AGGREGATOR_NOT_DEFAULT.
        val dataStore = EventDataProviderEP.AGGREGATOR.getRdbmsDataStore(e)
        JpaLiquibaseUpdateUseCase(e, project, dataStore).launch()
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }

    companion object {
        const val ID = "RunLiquibaseUpdate"
    }
}
