/*
 * Removes from a Liquibase DiffResult the unexpected database objects that belong to entities
 * outside the set IntellijDatabaseManager returns as entities to process. Each DiffFilter pairs a
 * DatabaseObject class with an ExcludeCondition. postProcessDiffResult runs every filter over the
 * unexpected objects of its class and removes the matches. The conditions reduce to table, column
 * or sequence lookups against lists of unprocessed table and sequence names. Those lists are built
 * lazily on first use, from all entities of the connection minus the processed ones, and are then
 * reused for every later check.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.orm.ep.OrmMappingProvider
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.liquibase.orm.extension.OrmDiffModelProvider
import com.intellij.openapi.project.Project
import liquibase.diff.DiffResult
import liquibase.ext.intellij.database.connection.IntellijConnection
import liquibase.ext.intellij.diff.postprorcess.DiffResultPostProcessor
import liquibase.structure.DatabaseObject
import liquibase.structure.core.Column
import liquibase.structure.core.ForeignKey
import liquibase.structure.core.Index
import liquibase.structure.core.PrimaryKey
import liquibase.structure.core.Sequence
import liquibase.structure.core.Table
import liquibase.structure.core.UniqueConstraint

class DefaultDiffResultPostProcessor(
        private val intellijConnection: IntellijConnection,
        private val diffResult: DiffResult,
) : DiffResultPostProcessor {

    private val project: Project = intellijConnection.project
    private val ormFramework: OrmFramework = intellijConnection.generationContext.ormFramework

    /**
     * Order does not affect the result, because each filter removes only objects of its own class.
     * The lazy lists below are not touched while this list is built, only when a condition runs.
     */
    private val filters: List<DiffFilter<*>> = listOf(
            excludeByTableName<Table> { it.name },
            excludeByColumns<Column> { listOf(it) },
            excludeByColumns<ForeignKey> { it.foreignKeyColumns },
            excludeByColumns<UniqueConstraint> { it.columns },
            excludeByTableName<PrimaryKey> { it.table?.name },
            excludeByColumns<Index> { it.columns },
            excludeBySequenceName<Sequence> { it.name },

    )

    /**
     * Read by unprocessedTables, so it is computed at most once, on the first exclusion check.
     */
    private val processedEntities by lazy {
        IntellijDatabaseManager
            .getInstance(intellijConnection.project)
            .collectEntitiesToProcess(intellijConnection)
    }

    /**
     * For example, with entities A, B and C where only A is processed, this holds the table names
     * of B and C. It also holds their collection tables and join tables.
     */
    private val unprocessedTables by lazy {
        val ormMappingProvider = OrmMappingProvider.getForFramework(ormFramework)
        val result = mutableListOf<String>()

        val entities = IntellijDatabaseManager
                .getInstance(intellijConnection.project)
                .collectAllEntities(intellijConnection)
                .filter { ormEntity ->
                    val qualifiedName = ormEntity.classPsiPointer?.element?.qualifiedName
                    // An entity counts as processed if a processed entity has the same class
                    // qualified name, or the same entity name when its PSI class cannot be
                    // resolved.
                    processedEntities.none {
                        if (qualifiedName == null) {
                            it.name == ormEntity.name
                        } else {
                            it.classPsiPointer?.element?.qualifiedName == qualifiedName
                        }
                    }
                }
        entities.forEach {
            // Falls back to the entity name when the mapping provider yields no table name.
            result.add(ormMappingProvider.getTableName(it) ?: it.name)
        }

        // When liquibaseGenerator is null, collection and join tables are not added, so objects on
        // those tables stay in the diff.
        intellijConnection.liquibaseGenerator
                ?.getCollectionTables(entities)
                ?.forEach { result.add(it.tableName) }

        intellijConnection.liquibaseGenerator
                ?.getJoinTables(entities)
                ?.forEach { tableName, _ -> result.add(tableName) }

        result
    }

    /**
     * Keeps only entities whose table name, as given by OrmDiffModelProvider, appears in
     * unprocessedTables. These lists are compared with plain `in`, not with compareIdentifier.
     */
    private val unprocessedSequences by lazy {
        val ormDiffModelProvider = OrmDiffModelProvider.getForFramework(ormFramework)
        val entities = IntellijDatabaseManager
                .getInstance(intellijConnection.project)
                .collectAllEntities(intellijConnection)
                .asSequence()
                .filter { ormDiffModelProvider.getTableName(it) in unprocessedTables }
                .toList()

        ormDiffModelProvider
                .getSequences(
                        project,
                        entities,
                        intellijConnection.dbType,
                        null
                )
                .map { it.name }
    }

    private fun getObjectsToExclude(
            objects: Set<DatabaseObject>,
            filter: DiffFilter<*>,
            diffObjectType: DiffObjectType,
    ): List<DatabaseObject> {
        // The cast lets one filter list hold conditions of different element types. Each filter is
        // only given objects of its own dbObjectClass.
        return objects.filter { (filter.condition as ExcludeCondition<DatabaseObject>).isNeededExclude(it, diffObjectType) }
    }

    override fun postProcessDiffResult() {
        // Only unexpected objects are filtered here; missing and changed objects are left
        // untouched.
        filters.forEach { filter ->
            val unexpectedObjectsToExclude = getObjectsToExclude(
                    diffResult.getUnexpectedObjects(filter.dbObjectClass),
                    filter,
                    DiffObjectType.UNEXPECTED,
            )
            (diffResult.unexpectedObjects as MutableCollection<DatabaseObject>).removeAll(unexpectedObjectsToExclude)
        }
    }

    /**
     * The diff type is not consulted; a table is excluded exactly when its name matches an
     * unprocessed table.
     */
    fun isExcludeTable(tableName: String, diffType: DiffObjectType): Boolean {
        return isUnprocessedEntity(tableName)
    }

    fun isExcludeColumn(
            tableName: String,
            columnName: String,
            diffObjectType: DiffObjectType,
    ): Boolean {
        return isUnprocessedEntity(tableName)
    }

    fun isExcludeSequence(sequenceName: String): Boolean {
        // Matching uses DbIdentifierHelper.compareIdentifier rather than plain string equality.
        return unprocessedSequences.any { DbIdentifierHelper.compareIdentifier(it, sequenceName) }
    }

    private fun isUnprocessedEntity(tableName: String): Boolean {
        return unprocessedTables.any { DbIdentifierHelper.compareIdentifier(it, tableName) }
    }

    inline fun <reified T : DatabaseObject> excludeByTableName(
            noinline getTableName: (T) -> String?
    ): DiffFilter<T> {
        return DiffFilter(
                dbObjectClass = T::class.java,
                condition = object : ExcludeCondition<T> {
                    override fun isNeededExclude(dbObject: T, diffObjectType: DiffObjectType): Boolean {
                        // Objects without a table name are kept.
                        return getTableName(dbObject)?.let { isExcludeTable(it, diffObjectType) } ?: false
                    }
                },
        )
    }

    /**
     * Excludes an object only when every column qualifies. A column without a relation name or a
     * column name keeps the object. A column name with a space excludes it at once. An empty
     * column list falls through to true.
     */
    inline fun <reified T : DatabaseObject> excludeByColumns(noinline getColumns: (T) -> List<Column>) =
            DiffFilter(
                    dbObjectClass = T::class.java,
                    condition = object : ExcludeCondition<T> {
                        override fun isNeededExclude(dbObject: T, diffObjectType: DiffObjectType): Boolean {
                            for (column in getColumns(dbObject)) {
                                val tableName = column.relation?.name ?: return false
                                val columnName = column.name ?: return false
                                // column names containing spaces are always excluded
                                if (columnName.contains(" ")) {
                                    return true
                                }
                                // A single column on a processed table is enough to keep the whole
                                // object, for example an index spanning both kinds of table.
                                if (!isExcludeColumn(tableName, columnName, diffObjectType)) {
                                    return false
                                }
                            }
                            return true
                        }
                    },
            )

    inline fun <reified T : DatabaseObject> excludeBySequenceName(noinline getSequenceName: (T) -> String?) =
            DiffFilter(
                    dbObjectClass = T::class.java,
                    condition = object : ExcludeCondition<T> {
                        override fun isNeededExclude(dbObject: T, diffObjectType: DiffObjectType): Boolean {
                            // Sequences without a name are kept.
                            return getSequenceName(dbObject)?.let { isExcludeSequence(it) } ?: false
                        }
                    },
            )

    /**
     * dbObjectClass selects which unexpected objects the condition is applied to.
     */
    data class DiffFilter<T : DatabaseObject>(
            val dbObjectClass: Class<T>,
            val condition: ExcludeCondition<T>,
    )

    interface ExcludeCondition<T : DatabaseObject> {
        fun isNeededExclude(dbObject: T, diffObjectType: DiffObjectType): Boolean
    }

    /**
     * Tells a condition which part of the diff an object came from.
     */
    enum class DiffObjectType {
        MISSING,
        CHANGED,
        UNEXPECTED;
    }
}
