/*
 * Project-level service that decides whether Liquibase applies, gathers changelog contexts and
 * labels, builds changelog directory and file names from configured templates, and produces a
 * changelog XML limited to chosen tables. Directory lookup tries the source root of an existing
 * changelog first, then the first resources root, then the first sources root, and appends the
 * rendered directory template. Every name or directory template passes through
 * createFormatterTemplate, which adds the semVer variable only when the template refers to it.
 * Table changelog generation runs the diff handler against mock database properties, then deletes
 * each changeSet child that does not belong to the requested tables.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.core.es.BuildVersion
import com.intellij.jpa.jpb.model.core.es.ExternalSystemInfo
import com.intellij.jpa.jpb.model.core.model.dbprop.MockDbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.core.model.dbtype.MysqlType
import com.intellij.jpa.jpb.model.core.pg.PgKeepClassMembers
import com.intellij.jpa.jpb.model.core.util.JpbVfsUtil
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.orm.ep.OrmMappingProvider
import com.intellij.jpa.jpb.model.orm.ep.OrmSearcher
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.service.JpabReferenceManager
import com.intellij.jpa.jpb.model.service.JpabReferenceManager.SequenceInfo
import com.intellij.jpa.jpb.model.util.DiffHelper
import com.intellij.jpa.jpb.model.util.HPsiUtil
import com.intellij.jpa.jpb.model.util.module
import com.intellij.liquibase.core.extension.LiquibaseSearcher
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.liquibase.orm.config.LiquibaseChangesConfig
import com.intellij.liquibase.orm.extension.OrmDiffModelProvider
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.psi.xml.XmlTag
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes
import org.jetbrains.jps.model.java.JavaResourceRootType

/**
 * One instance per project, fetched through getInstance; the project passed to the constructor is
 * the one used by every member that does not take its own project argument.
 */
@Service(Service.Level.PROJECT)
class LiquibaseHelper(
    val project: Project
) : PgKeepClassMembers {

    companion object {
        const val INCREMENT_PATTERN: String = "\$INCREMENT_LOCATION\$"
        /**
         * Key of the variables map handed to FormatterTemplate; createFormatterTemplate looks for
         * "${" followed by this name in the template text.
         */
        const val SEMANTIC_VERSION_VAR_NAME: String = "semVer"

        fun getInstance(project: Project): LiquibaseHelper = project.getService(LiquibaseHelper::class.java)
    }

    /**
     * Detection by DiffHelper wins; otherwise a non-blank liquibaseVersion in
     * DatabaseMigrationConfig counts as support, but only when considerExplicitVersion is true, so
     * passing false makes the result purely detection-based.
     */
    fun isLiquibaseSupported(project: Project, considerExplicitVersion: Boolean = true): Boolean {
        if (DiffHelper.isLiquibaseSupported(project)) {
            return true
        } else if (considerExplicitVersion) {
            val liquibaseVersion = DatabaseMigrationConfig.getInstance(project).state.liquibaseVersion
            return !liquibaseVersion.isNullOrBlank()
        } else {
            return false
        }
    }

    /**
     * A non-blank configured version forces true whether or not detection succeeds; a null module
     * falls back to project-wide detection.
     */
    fun isLiquibaseSupported(project: Project, module: Module?): Boolean {
        val liquibaseVersion = DatabaseMigrationConfig.getInstance(project).state.liquibaseVersion
        val liquibaseIsForced = !liquibaseVersion.isNullOrBlank()
        return if (module == null) {
            DiffHelper.isLiquibaseSupported(project) || liquibaseIsForced
        } else {
            DiffHelper.isLiquibaseSupported(module) || liquibaseIsForced
        }
    }

    /**
     * Merges contexts found by every LiquibaseSearcher in the scope with the non-null contexts of
     * configured changes; found values come first, and configured ones are added only if not
     * already present.
     */
    fun findAllContexts(scope: GlobalSearchScope): List<String> =
        LiquibaseChangesConfig.getInstance(project).liquibaseChanges.mapNotNull { it.context }.let { settingsContexts ->
            (LiquibaseSearcher.getAllImplementations(project).flatMap { it.findAllContexts(scope) }.distinct() union settingsContexts).distinct()
        }

    /**
     * Same merge as findAllContexts, but over labels.
     */
    fun findAllLabels(scope: GlobalSearchScope): List<String> =
        LiquibaseChangesConfig.getInstance(project).liquibaseChanges.mapNotNull { it.labels }.let { settingsLabels ->
            (LiquibaseSearcher.getAllImplementations(project).flatMap { it.findAllLabels(scope) }.distinct() union settingsLabels).distinct()
        }

    /**
     * If a changelog file exists in the production scope, returns the changelog dir under its source root.
     * If nothing found, generate new default dir path
     */
    fun generateChangeLogDir(isMainChangeLogTemplate: Boolean = true): String {
        // The production scope leaves out test sources, so a changelog that exists only under
        // tests is not reused.
        val scope = GlobalSearchScopesCore.projectProductionScope(project)
        return generateChangeLogDirFromExistingRoot(scope, isMainChangeLogTemplate) ?: generateFirstChangeLogDirName(isMainChangeLogTemplate)
    }

    /**
     * If a changelog file exists in the module scope, returns the changelog dir under its source root.
     * If nothing found, generate new default dir path
     */
    fun generateChangeLogDir(module: Module, isMainChangeLogTemplate: Boolean = true): String {
        // Passing false leaves out the module's test sources, matching the project-wide overload.
        val scope = module.getModuleScope(false)
        return generateChangeLogDirFromExistingRoot(scope, isMainChangeLogTemplate) ?: generateFirstChangeLogDirName(module, isMainChangeLogTemplate)
    }

    /**
     * Returns null when no changelog with a resolvable source root exists, which makes the callers
     * fall back to a freshly generated directory.
     */
    private fun generateChangeLogDirFromExistingRoot(scope: GlobalSearchScope, isMainChangeLogTemplate: Boolean): String? {
        return findExistingChangelogDir(project, scope)?.let {
            createChangelogDirPath(it.virtualFile, isMainChangeLogTemplate)
        }
    }

    /**
     * Takes the first changelog file whose source root resolves, so the result follows the
     * searcher order and then the file order each searcher returns.
     */
    private fun findExistingChangelogDir(project: Project, scope: GlobalSearchScope): PsiDirectory? =
        LiquibaseSearcher.getAllImplementations(project)
            .flatMap { it.collectChangelogFiles(scope) }
            .firstNotNullOfOrNull { file -> HPsiUtil.getSourceRoot(file) }

    fun generateTableChangeLog(dbType: DbType, module: Module?, ormFramework: OrmFramework, vararg tableNames: String): XmlTag? {
        // Unsaved editor changes are written to disk before the diff is generated.
        FileDocumentManager.getInstance().saveAllDocuments()
        // With no table names there is nothing to filter against, so the method returns null
        // without running the diff.
        if (tableNames.isEmpty()) {
            return null
        }
        val changeLogTag = LiquibaseIntellijDiffGenerationHandler(
            project,
            module,
            MockDbProperties(dbType),
            ormFramework = ormFramework,
            tableNames = *tableNames,
            interactive = false
        ).run()
        // Flattens the children of every changeSet into a single list; a null changelog yields an
        // empty list, which the next check turns into a null result.
        val allChanges = changeLogTag?.findSubTags("changeSet")?.flatMap { it.subTags.toList() }.orEmpty()
        // If no createTable targets a requested table, the result is discarded; for example,
        // asking for "owner" when only a createTable for "pet" was generated returns null.
        if (allChanges.none { isSuitableTableTag(it, "createTable", "tableName", *tableNames) }) {
            return null
        }
        val sequenceNamesWithEntities = getSequenceNamesWithEntities(ormFramework)
        // Keeps a change if it creates a requested table, adds a foreign key whose base table is
        // requested, or adds an index or unique constraint on a requested table. It also keeps a
        // createSequence tied to a requested table's entity. For MySQL the sequence clause is
        // always true, so every createSequence not matched above is deleted.
        val toDelete = allChanges.filter { changeTag ->
            !isSuitableTableTag(changeTag, "createTable", "tableName", *tableNames)
                    && !isSuitableTableTag(changeTag, "addForeignKeyConstraint", "baseTableName", *tableNames)
                    && !isSuitableTableTag(changeTag, "createIndex", "tableName", *tableNames)
                    && !isSuitableTableTag(changeTag, "addUniqueConstraint", "tableName", *tableNames)
                    && (dbType is MysqlType || !isSuitableSequenceTag(ormFramework, changeTag, sequenceNamesWithEntities, *tableNames))
        }
        if (toDelete.isNotEmpty()) {
            // Deleting tags changes PSI, so it runs inside a write command on the project; it is
            // skipped entirely when nothing needs removing.
            WriteCommandAction.runWriteCommandAction(project) {
                toDelete.forEach { it.delete() }
            }
        }
        // The same root tag is returned with its unrelated changes already removed.
        return changeLogTag
    }

    /**
     * Coroutine counterpart of generateTableChangeLog. Saving runs in an EDT write action,
     * generation uses runAsync, filtering runs under a read action, and deletion runs in another
     * EDT write action.
     */
    suspend fun generateTableChangeLogAsync(dbType: DbType, module: Module?, ormFramework: OrmFramework, vararg tableNames: String): XmlTag? {
        edtWriteAction { FileDocumentManager.getInstance().saveAllDocuments() }
        if (tableNames.isEmpty()) {
            return null
        }
        val changeLogTag = LiquibaseIntellijDiffGenerationHandler(
            project,
            module,
            MockDbProperties(dbType),
            ormFramework = ormFramework,
            tableNames = *tableNames,
            interactive = false
        ).runAsync()
        // A null from this read action stands for "no createTable for the requested tables" and
        // ends the method with null.
        val toDelete = readAction {
            val allChanges = changeLogTag?.findSubTags("changeSet")?.flatMap { it.subTags.toList() }.orEmpty()
            if (allChanges.none { isSuitableTableTag(it, "createTable", "tableName", *tableNames) }) {
                return@readAction null
            }
            val sequenceNamesWithEntities = getSequenceNamesWithEntities(ormFramework)
            allChanges.filter { changeTag ->
                !isSuitableTableTag(changeTag, "createTable", "tableName", *tableNames)
                    && !isSuitableTableTag(changeTag, "addForeignKeyConstraint", "baseTableName", *tableNames)
                    && !isSuitableTableTag(changeTag, "createIndex", "tableName", *tableNames)
                    && !isSuitableTableTag(changeTag, "addUniqueConstraint", "tableName", *tableNames)
                    && (dbType is MysqlType || !isSuitableSequenceTag(ormFramework, changeTag, sequenceNamesWithEntities, *tableNames))
            }
        } ?: return null
        if (toDelete.isNotEmpty()) {
            edtWriteAction {
                toDelete.forEach { it.delete() }
            }
        }
        return changeLogTag
    }

    /**
     * Each requested name is converted through the module's PhysicalNamingStrategy and must equal
     * the tag's table attribute exactly; the tag's own local name must also match tagName.
     */
    fun isSuitableTableTag(tag: XmlTag, tagName: String, tableAttrName: String, vararg tableNames: String): Boolean {
        val namingStrategy = PhysicalNamingStrategy.getInstance(project, tag.module())
        return tag.localName == tagName
                && tableNames.any { namingStrategy.toTableName(it) == tag.getAttributeValue(tableAttrName) }
    }

    private fun isSuitableSequenceTag(
        ormFramework: OrmFramework,
        tag: XmlTag,
        sequenceNamesWithEntities: List<SequenceInfo>,
        vararg tableNames: String
    ): Boolean {
        // Only createSequence tags can qualify, so any other tag returns false at once.
        if (tag.localName != "createSequence") {
            return false
        }
        val namingStrategy = PhysicalNamingStrategy.getInstance(project, tag.module())
        // Keeps sequences whose entity maps to a non-empty table name that the naming strategy
        // judges equal to one of the requested tables; a sequence without an entity or without a
        // table name is dropped.
        val fitSequences = sequenceNamesWithEntities
            .filter { sequence ->
                sequence.entity?.let { OrmMappingProvider.getForFramework(ormFramework).getTableName(it) }
                    .takeIf { !it.isNullOrEmpty() }?.let { table ->
                        tableNames.any { namingStrategy.compareLogicalWithPhysicalTableNames(table, it) }
                    } ?: false
            }
        // The tag qualifies when its sequenceName attribute matches any remaining sequence under
        // the naming strategy; a missing attribute is passed on as null.
        return fitSequences.any { sequence ->
            namingStrategy.compareSequence(tag.getAttribute("sequenceName")?.value, sequence.name)
        }
    }

    /**
     * Chooses the main or the secondary file-name template from the config and renders it together
     * with the target directory and the names already taken.
     */
    fun generateChangeLogName(dirPath: String?, existChangeLogNames: Collection<String>, isMainChangeLogTemplate: Boolean = true): String {
        val config = DatabaseMigrationConfig.getInstance(project)
        val template = if(isMainChangeLogTemplate)
            config.state.mainChangeLogName
        else
            config.state.secondaryChangeLogName
        return createFormatterTemplate(template, dirPath, existChangeLogNames).run()
    }

    fun createFormatterTemplate(content: String, dirPath: String? = null, existFileNames: Collection<String> = emptyList()): FormatterTemplate {
        // semVer is resolved only when the template uses it; without a detected build version it
        // falls back to BuildVersion("0.0.1", 0, 0, 1).
        val variables = if (content.contains("\${" + SEMANTIC_VERSION_VAR_NAME)) {
            val semVer = ExternalSystemInfo.findBuildVersion(project) ?: BuildVersion("0.0.1", 0, 0, 1)
            mapOf(SEMANTIC_VERSION_VAR_NAME to semVer)
        } else {
            emptyMap()
        }
        return FormatterTemplate(content, variables, dirPath, existFileNames)
    }

    /**
     * Renders the configured main or secondary directory template with no directory path and no
     * existing names.
     */
    private fun completeChangeLogDirTemplate(isMainChangeLogTemplate: Boolean = true): String {
        val config = DatabaseMigrationConfig.getInstance(project)
        val template = if(isMainChangeLogTemplate)
            config.state.mainChangeLogDir
        else
            config.state.secondaryChangeLogDir
        return createFormatterTemplate(template).run()
    }

    private fun generateFirstChangeLogDirName(module: Module, isMainChangeLogTemplate: Boolean): String {
        // Fails with IllegalStateException when the module has neither resource nor source roots.
        val file: VirtualFile = findSourceRootsForChangelog(module)
            ?: throw IllegalStateException("Project doesn't contain source or resource directories")
        return createChangelogDirPath(file, isMainChangeLogTemplate)
    }

    private fun findSourceRootsForChangelog(module: Module): VirtualFile? {
        val moduleManager = ModuleRootManager.getInstance(module)
        val resourceSourceRoots = moduleManager.getSourceRoots(JavaModuleSourceRootTypes.RESOURCES)
        // Resource roots are preferred; source roots are consulted only when the module has no
        // resource root at all.
        return (resourceSourceRoots.ifEmpty { moduleManager.getSourceRoots(JavaModuleSourceRootTypes.SOURCES) }).firstOrNull()
    }

    private fun generateFirstChangeLogDirName(isMainChangeLogTemplate: Boolean): String {
        // Same preference as the module variant, applied across the whole project: resource roots
        // first, then source roots.
        val sourceRoots =
            JpbVfsUtil.getProjectSourceRoots(project, setOf(JavaResourceRootType.RESOURCE))
                .ifEmpty { JpbVfsUtil.getProjectSourceRoots(project, JavaModuleSourceRootTypes.SOURCES) }
        if (sourceRoots.isEmpty()) {
            throw IllegalStateException("Project doesn't contain source or resource directories")
        }
        // The first root in the returned order is used when several exist.
        return createChangelogDirPath(sourceRoots[0], isMainChangeLogTemplate)
    }

    /**
     * Joins the root path and the rendered template with a slash; for example, root
     * "/p/src/main/resources" and a rendered template "db/changelog" give
     * "/p/src/main/resources/db/changelog".
     */
    private fun createChangelogDirPath(root: VirtualFile, isMainChangeLogTemplate: Boolean): String =
        root.path + "/" + completeChangeLogDirTemplate(isMainChangeLogTemplate)

    private fun getSequenceNamesWithEntities(ormFramework: OrmFramework): List<SequenceInfo> =
        if (ormFramework == JpaOrmFramework) {
            JpabReferenceManager.getInstance(project).sequenceNamesWithEntities
        } else {
            // With no diff model provider for the framework the result is an empty list, so no
            // createSequence tag will match.
            OrmDiffModelProvider.findForFramework(ormFramework)?.run {
                // Each entity contributes at most one SequenceInfo, built from the first sequence
                // returned for it; entities without sequences are skipped.
                OrmSearcher.getForFramework(ormFramework).findAllEntities(project).mapNotNull { entity ->
                    getSequences(project, listOf(entity), DbType.UNKNOWN, null).firstOrNull()?.let { SequenceInfo(it.name, entity) }
                }
            }.orEmpty()
        }
}
