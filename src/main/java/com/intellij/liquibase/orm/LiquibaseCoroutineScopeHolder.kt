package com.intellij.liquibase.orm

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job

/**
 * The project's scope for the plug-in's background work; it is cancelled with the project.
 */
@Service(Service.Level.PROJECT)
class LiquibaseCoroutineScopeHolder(val project: Project) : Disposable {

    val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default + CoroutineName("Liquibase"))

    override fun dispose() {
        coroutineScope.cancel()
    }

    companion object {
        /**
         * A named child scope: one failing job does not cancel its siblings, and cancelling the
         * project scope cancels it.
         */
        fun childScope(project: Project, name: String): CoroutineScope {
            val parent = project.service<LiquibaseCoroutineScopeHolder>().coroutineScope.coroutineContext
            return CoroutineScope(parent + SupervisorJob(parent.job) + CoroutineName(name))
        }
    }
}
