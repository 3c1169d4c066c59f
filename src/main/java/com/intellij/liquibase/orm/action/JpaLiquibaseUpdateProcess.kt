/*
 * Runs a Liquibase update of a PSI changelog against a JPA data store. The constructor supplies
 * the contexts, labels, log level and store to the base process's hooks. executeCommandLine starts
 * the built command in a killable process shown in a run tab with Liquibase output filters. When
 * that process ends, it refreshes the store's data source. The returned result is always an empty
 * Success and does not depend on the process outcome.
 */
package com.intellij.liquibase.orm.action

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.KillableProcessHandler
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.icons.AllIcons
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.liquibase.core.filter.LiquibaseChangeSetFilter
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.LiquibaseUpdateProcess
import com.intellij.liquibase.orm.LiquibaseUpdateResult
import com.intellij.liquibase.orm.action.filter.LiquibaseUpdateSuccessfulFilter
import com.intellij.liquibase.orm.config.LogLevel
import com.intellij.liquibase.orm.db.DasDatabaseFactory
import com.intellij.liquibase.orm.gui.JpaRunContentExecutor
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile

import liquibase.ext.intellij.configuration.IdeaConfigurationValueProvider

/**
 * Runs a Liquibase update of a changelog against a JPA data store.
 */
internal class JpaLiquibaseUpdateProcess(
    project: Project,
    val myChangeLog: PsiFile,
    val dataStore: AbstractRdbmsStore,
    private val contexts: String?,
    private val labels: String?,
    private val logLevel: LogLevel?
) : LiquibaseUpdateProcess(project) {

    /**
     * Read once at construction, so later changes to the PSI file's virtual file are not seen.
     */
    private val changeLogFile: VirtualFile = myChangeLog.virtualFile

    override fun getContexts(): String? = contexts

    override fun getLabels(): String? = labels

    override fun getLogLevel(): LogLevel? = logLevel

    /**
     * Adds the IDE configuration values to the properties map.
     */
    override fun getProperties(): Map<String, String> {
        // On the right-hand side of map plus, entries from CONFIGS_MAP replace base entries that
        // have the same key.
        return super.getProperties() + IdeaConfigurationValueProvider.CONFIGS_MAP
    }

    override fun getChangeLogFile(): VirtualFile = changeLogFile

    override suspend fun getModule(): Module = readAction {
        // Module lookup reads PSI, so it runs inside a read action. The !! throws if the changelog
        // belongs to no module.
        ModuleUtilCore.findModuleForFile(myChangeLog)!!
    }

    override fun getDbProperties(): DbProperties = DbProperties.prepareDbProperties(project, dataStore.dbProperties)

    override suspend fun executeCommandLine(commandLine: GeneralCommandLine): LiquibaseUpdateResult {
        val processHandler = KillableProcessHandler(commandLine)
        JpaRunContentExecutor(project, processHandler)
            .withTitle(LiquibaseResourceBundle.message("tab.title.liquibase.update"))
            .withProcessAdapter(object : ProcessAdapter() {
                override fun processTerminated(event: ProcessEvent) {
                    // Refreshes the data source so it shows the schema changes the update made. If
                    // the factory returns null, the refresh is skipped.
                    DasDatabaseFactory.getInstance(project)?.refreshDataSource(dataStore) { }
                }
            })
            .withIcon(AllIcons.Providers.Liquibase)
            .withFilter(LiquibaseUpdateSuccessfulFilter())
            .withFilter(LiquibaseChangeSetFilter(project))
            .run()
        // This value is built without looking at the process's exit code or output.
        return LiquibaseUpdateResult.Success("")
    }
}
