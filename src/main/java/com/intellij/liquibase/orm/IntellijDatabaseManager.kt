/*
 * Finds entities of the ORM framework named in a connection's generation context by a project-wide
 * search. The methods are open, so a subclass can narrow the entities that are searched or
 * processed. Unless it is overridden, collectEntitiesToProcess returns the full list.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.orm.ep.OrmSearcher
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.liquibase.orm.extension.OrmDiffModelProvider
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import liquibase.ext.intellij.database.connection.IntellijConnection

/**
 * Gives the ORM entities behind the model database of a connection.
 */
open class IntellijDatabaseManager(val project: Project) {

    /**
     * The first entity whose physical table name matches, by identifier rules.
     */
    open fun findEntityByTableName(intellijConnection: IntellijConnection, tableName: String): OrmEntity? {
        // The framework's diff model provider turns each entity into the table name used in the
        // comparison below.
        val provider = OrmDiffModelProvider.getForFramework(intellijConnection.generationContext.ormFramework)
        // Entities are searched again on every call; with several matches the first in search
        // order wins, and null means none matched.
        return collectAllEntities(intellijConnection)
            .firstOrNull { DbIdentifierHelper.compareIdentifier(tableName, provider.getTableName(it)) }
    }

    open fun collectEntitiesToProcess(intellijConnection: IntellijConnection): List<OrmEntity> =
        collectAllEntities(intellijConnection)

    open fun collectAllEntities(intellijConnection: IntellijConnection): List<OrmEntity> =
        OrmSearcher.getForFramework(intellijConnection.generationContext.ormFramework).findAllEntities(project)

    companion object {
        // Lets Java callers write IntellijDatabaseManager.getInstance(project).
        @JvmStatic
        fun getInstance(project: Project): IntellijDatabaseManager = project.service()
    }
}
