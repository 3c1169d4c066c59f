/*
 * Resolves database table names to ORM entities and gathers the entity list used for Liquibase
 * diffing, adding Hibernate Envers revision and audit entities when a JPA project uses Envers.
 * Table lookup first defers to the base manager and only then tries Envers naming rules. Entity
 * collection picks persistence units for the framework, filters their entities by the diff scope,
 * and caches the result on the module or project until any PSI change.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch
import com.intellij.jpa.jpb.model.core.CacheKeyStore
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.model.audit.AuditEntity
import com.intellij.jpa.jpb.model.orm.ep.OrmUnitsProvider
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.jpa.model.CustomJpaOrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.service.EnversService
import com.intellij.jpa.jpb.model.util.JpaUtils
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.liquibase.orm.gui.DiffScope
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.search.PsiSearchScopeUtil
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.util.PsiModificationTracker
import liquibase.ext.intellij.database.connection.IntellijConnection

/**
 * Table lookup tries the base result first, so Envers rules never override an entity the base
 * manager already found.
 */
@Deprecated("use provider")
class JpbIntellijDatabaseManager(project: Project) : IntellijDatabaseManager(project) {

    /**
     * Fetched once at construction and used only by table lookup; the cached collection path calls
     * EnversService.getInstance again.
     */
    private val enversService = EnversService.getInstance(project)

    override fun findEntityByTableName(intellijConnection: IntellijConnection, tableName: String): OrmEntity? {
        var entity = super.findEntityByTableName(intellijConnection, tableName)
        if (entity != null) {
            return entity
        }
        val generationContext = intellijConnection.generationContext
        if (generationContext.ormFramework == JpaOrmFramework && JpaUtils.isHibernateEnversProject(project, null)) {
            val revisionEntity = enversService.revisionEntity
            // Only the revision table is compared ignoring case; the prefix and suffix checks
            // below are case-sensitive.
            if (tableName.equals(revisionEntity.table, ignoreCase = true)) {
                entity = CustomJpaOrmEntity(revisionEntity)
            } else {
                val actualEnversProperties = enversService.actualEnversProperties
                // Audit tables wrap the audited entity's table name in the configured prefix and suffix
                entity = if (tableName.startsWith(actualEnversProperties.auditTablePrefix) &&
                    tableName.endsWith(actualEnversProperties.auditTableSuffix)
                ) {
                    // With prefix "a_" and suffix "_x", the table "a_orders_x" becomes "orders"
                    // and is looked up again through the base manager.
                    val actualTable = tableName.removeSurrounding(
                        actualEnversProperties.auditTablePrefix,
                        actualEnversProperties.auditTableSuffix
                    )
                    // Yields null when the base manager has no entity for the stripped name or its
                    // mapped entity is not an EntityPsi.
                    super.findEntityByTableName(intellijConnection, actualTable)?.let { orm ->
                        (OrmUtil.getEntityByOrmEntity(orm) as? EntityPsi)?.let { AuditEntity.getInstance(it) }
                            ?.let { CustomJpaOrmEntity(it) }
                    }
                } else {
                    // Otherwise look for an entity whose audit table name matches directly
                    EntitySearch.getInstance(project).findByAuditTableName(tableName)
                        ?.let { EntityPsi.getInstance(it) }
                        ?.let { AuditEntity.getInstance(it) }
                        ?.let { CustomJpaOrmEntity(it) }
                }
            }
        }
        // Still null when the framework is not JPA, Envers is not used, or no naming rule matched.
        return entity
    }

    override fun collectEntitiesToProcess(intellijConnection: IntellijConnection): List<OrmEntity> {
        val generationContext = intellijConnection.generationContext!!
        // Both public entry points share the cached path; collectAllEntities differs only in
        // forcing AllPlaces, which gets its own cache key through its scope id.
        return collectEntitiesToProcess(generationContext, generationContext.diffScope)
    }

    override fun collectAllEntities(intellijConnection: IntellijConnection): List<OrmEntity> {
        val generationContext = intellijConnection.generationContext!!
        return collectEntitiesToProcess(generationContext, DiffScope.AllPlaces)
    }

    private fun collectEntitiesToProcess(
        generationContext: LiquibaseGenerationContext,
        diffScope: DiffScope
    ): List<OrmEntity> {
        val persistenceUnitName = generationContext.persistenceUnitName
        val ormFramework = generationContext.ormFramework
        val keyStore = CacheKeyStore.getInstance(project)
        val prefix = persistenceUnitName ?: "all_persistence_units"
        // The cache key combines the unit name, scope id and framework name, so each combination
        // is cached on its own. With no unit name it reads "all_persistence_units - <scope id> -
        // <framework name>". For selected entities the chosen files' paths follow the scope id.
        val scopeKey = if (diffScope == DiffScope.SelectedEntities) {
            "${diffScope.id} ${diffScope.customScopeFiles.joinToString { it.path }}"
        } else {
            diffScope.id
        }
        // The ORM framework name is part of the key, so switching frameworks for the same unit and
        // scope never reuses another framework's list.
        val key = keyStore.getKey<List<OrmEntity>>("$prefix - $scopeKey - ${ormFramework.name}")
        val module = generationContext.module

        // The value hangs on the module when there is one, else on the project, and is recomputed
        // after any PSI modification; the final false turns off tracking of the value itself.
        return CachedValuesManager.getManager(project).getCachedValue(
            module ?: project,
            key,
            {
                val entities = collectEntities(ormFramework, module, persistenceUnitName, diffScope)
                var allEntities = if (ormFramework is JpaOrmFramework && JpaUtils.isHibernateEnversProject(project, null)) {
                    // Audit entities are derived from the already scope-filtered list and appended
                    // after it.
                    entities + EnversService.getInstance(project).getAuditOrmEntities(entities)
                } else {
                    entities
                }

                CachedValueProvider.Result.create(allEntities, PsiModificationTracker.getInstance(project))
            },
            false
        )
    }

    private fun collectEntities(
        ormFramework: OrmFramework,
        module: Module?,
        persistenceUnitName: String?,
        diffScope: DiffScope
    ): List<OrmEntity> {
        val searchScope = diffScope.toSearchScope(project)
        val unitsProvider = OrmUnitsProvider.getForFramework(ormFramework)
        var persistenceUnits = if (module != null) {
            // Module units win, but only a null result falls back to the project; an empty module
            // list is used as is.
            unitsProvider.getUnits(module) ?: unitsProvider.getUnits(project)
        } else {
            unitsProvider.getUnits(project)
        }
        if (persistenceUnitName != null) {
            // Exact, case-sensitive match on the unit name.
            persistenceUnits = persistenceUnits.filter { persistenceUnitName == it.name }
        }
        // Also reached when no unit name was given and no units exist, in which case the warning
        // shows the name as null.
        if (persistenceUnits.isEmpty()) {
            Logger.getInstance(JpbIntellijDatabaseManager::class.java)
                .warn("Persistence unit '$persistenceUnitName' not found")
            return emptyList()
        }

        return persistenceUnits
            .asSequence()
            .flatMap { it.entities.asSequence() }
            .filter {
                val psiClass = it.classPsiPointer?.element
                if (psiClass != null) {
                    PsiSearchScopeUtil.isInScope(searchScope, psiClass)
                } else {
                    // Entities without a resolvable class are kept only when diffing everything
                    diffScope == DiffScope.AllPlaces
                }
            }
            .distinctBy { it.classPsiPointer }
            .toList()
    }
}
