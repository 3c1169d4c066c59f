/*
 * Defines an extension point through which ORM framework plugins describe entity mappings for
 * Liquibase changelog generation. The companion reads registered implementations from EP_NAME and
 * filters them by isEnabled and by framework. Apart from getNamingStrategy and getJavaType, every
 * member has a default that returns an empty collection, null, false, true or NONE, so an
 * implementation overrides only what its framework maps. getColumnNames and
 * findAttributeByColumnName both rely on getColumnName, so a provider that changes its column
 * naming affects both.
 */
package com.intellij.liquibase.orm.extension

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.model.CollectionTableAttribute
import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.model.IdGeneratedStrategy
import com.intellij.jpa.jpb.model.model.Index
import com.intellij.jpa.jpb.model.model.JoinTableAttribute
import com.intellij.jpa.jpb.model.orm.ep.OrmMappingProvider
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.liquibase.orm.JavaType
import com.intellij.liquibase.orm.LiquibaseGenerationContext
import com.intellij.liquibase.orm.ddl.model.JForeignKey
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

import liquibase.structure.core.Schema
import liquibase.structure.core.Sequence

interface OrmDiffModelProvider : OrmMappingProvider {
    companion object {
        private const val EP_FQN = "com.intellij.liquibase.ormDiffModelProvider"

        val EP_NAME = ExtensionPointName.create<OrmDiffModelProvider>(
            EP_FQN
        )

        /**
         * Keeps the providers that are enabled and whose framework is present in the project, in
         * extension registration order.
         */
        fun getAllForProject(project: Project) =
            EP_NAME.extensionList.filter { it.isEnabled && it.isFrameworkPresent(project) }

        fun findForFramework(ormFramework: OrmFramework): OrmDiffModelProvider? {
            // Returns the first enabled provider registered for the framework, or null when there
            // is none.
            return EP_NAME.extensionList.firstOrNull { it.isEnabled && it.framework == ormFramework }
        }

        fun getForFramework(ormFramework: OrmFramework): OrmDiffModelProvider {
            // Unlike findForFramework, this throws NoSuchElementException when no enabled provider
            // matches, so callers must already know that one exists.
            return EP_NAME.extensionList.first { it.isEnabled && it.framework == ormFramework }
        }

        /**
         * A framework appears once for each matching provider, so the list can hold duplicates.
         */
        fun getSupportedFrameworks(project: Project) =
            getAllForProject(project).map { it.framework }
    }

    fun getNamingStrategy(project: Project, module: Module?): PhysicalNamingStrategy

    fun isDdlOnlyForTargetEntityAvailable(ormEntity: OrmEntity) = true
    fun getComment(ormEntity: OrmEntity): String? = null
    fun getForeignKeys(context: LiquibaseGenerationContext, ormEntity: OrmEntity): List<JForeignKey> = emptyList()
    fun getUniqueConstraints(context: LiquibaseGenerationContext, tableName: String, ormEntity: OrmEntity?, allEntities: List<OrmEntity>): List<Index> = emptyList()
    /**
     * Wraps the result of getColumnName in a one-element list, or returns an empty list when that
     * result is null.
     */
    fun getColumnNames(project: Project, ormEntity: OrmEntity, ormEntityAttribute: OrmEntityAttribute): List<String> =
        getColumnName(ormEntityAttribute, ormEntity)?.let { listOf(it) } ?: emptyList()

    /**
     * The default ignores isDbSupportAutoIncrement and reports no generation.
     */
    fun getIdGenerationStrategy(ormEntityAttribute: OrmEntityAttribute, isDbSupportAutoIncrement: Boolean): IdGeneratedStrategy = IdGeneratedStrategy.NONE
    fun isUnique(ormAttribute: OrmEntityAttribute): Boolean = false
    fun isNotNull(ormAttribute: OrmEntityAttribute): Boolean = false
    fun getComment(ormAttribute: OrmEntityAttribute): String? = null
    fun getDefaultValue(ormAttribute: OrmEntityAttribute): String? = null
    fun getJavaType(context: LiquibaseGenerationContext, ormEntity: OrmEntity?, ormAttribute: OrmEntityAttribute): JavaType
    /**
     * Compares the getColumnName result of each attribute with columnName using
     * DbIdentifierHelper.compareIdentifier, and returns the first match or null.
     */
    fun findAttributeByColumnName(project: Project, ormEntity: OrmEntity?, ormAttributes: Collection<OrmEntityAttribute>, columnName: String): OrmEntityAttribute? {
        return ormAttributes.find { DbIdentifierHelper.compareIdentifier(columnName, getColumnName(it, ormEntity)) }
    }

    fun getJoinTables(project: Project, entities: Collection<OrmEntity>): Map<String, JoinTableAttribute> = emptyMap()
    fun getCollectionTables(project: Project, entities: Collection<OrmEntity>): List<CollectionTableAttribute> = emptyList()

    fun getSequences(
        project: Project,
        entities: Collection<OrmEntity>,
        dbType: DbType,
        schema: Schema?
    ): Collection<Sequence> = emptyList()

}
