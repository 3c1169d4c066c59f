/*
 * A project-level service that keeps one DatabaseMigrationState and hands it to the platform to
 * persist in jpb-settings.xml. The second storage path is marked deprecated. getInstance looks up
 * the service for a project. getState returns the live object, and loadState replaces it wholesale
 * with the state the platform read.
 */
package com.intellij.liquibase.orm.config

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlin.jvm.JvmStatic

@State(
    name = "DatabaseMigrationSettings",
    storages = [
        Storage("jpb-settings.xml"),
        Storage("../.jpb/jpb-settings.xml", deprecated = true)
    ]
)
@Service(Service.Level.PROJECT)
class DatabaseMigrationConfig : PersistentStateComponent<DatabaseMigrationState> {

    /**
     * Default state used until loadState runs. It is returned by reference, so callers change the
     * persisted object directly.
     */
    private var myState = DatabaseMigrationState()

    companion object {
        @JvmStatic
        fun getInstance(project: Project): DatabaseMigrationConfig {
            return project.service()
        }
    }

    override fun getState(): DatabaseMigrationState {
        return myState
    }

    override fun loadState(state: DatabaseMigrationState) {
        myState = state
    }
}
