/*
 * Project-level service that finds Liquibase changelogs and works out values related to them. It
 * walks changelog include trees inside a read action and finds the main changelog named in Spring
 * property sources by searching resource and Java source roots. It turns found files into paths
 * relative to the project, pulls "unknown__" type markers out of changelog text, and picks the
 * changeset author from configuration or a default. The lookups chain together: the property
 * search calls getSpringChangeLogFile, and the path methods make its result relative to a root.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.backend.props.SpringPropertiesConfiguration
import com.intellij.jpa.jpb.model.core.util.FileUtils
import com.intellij.jpa.jpb.model.core.util.JpbVfsUtil
import com.intellij.liquibase.core.dom.DatabaseChangeLog
import com.intellij.liquibase.orm.config.DiffGenerationConfig
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.util.RecursionManager
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes
import org.jetbrains.jps.model.java.JavaResourceRootType
import org.jetbrains.jps.model.module.JpsModuleSourceRootType
import java.util.regex.Pattern

@Service(Service.Level.PROJECT)
class LiquibaseManager(val project: Project) {

    /**
     * Gathers direct children only: changelogs from directory includes first (a null list counts
     * as none), then those from file includes, with unresolved file includes dropped.
     */
    private fun collectIncludedChangeLogs(changeLog: DatabaseChangeLog): List<DatabaseChangeLog> {
        return changeLog.includedDirectories.flatMap {
            it.includedChangeLogs.value ?: emptyList()
        } + changeLog.includedFiles.mapNotNull {
            it.includedChangeLog.value
        }
    }

    private fun collectIncludedChangeLogsRecursive(changeLog: DatabaseChangeLog): List<DatabaseChangeLog> {
        // The parent comes before its children. If this changelog is already being expanded higher
        // up the stack, doPreventingRecursion returns null and the branch adds nothing, so A
        // including B including A yields A, B. A changelog reached through two separate branches
        // appears twice.
        return RecursionManager.doPreventingRecursion(changeLog, false) {
            listOf(changeLog) + collectIncludedChangeLogs(changeLog).flatMap {
                collectIncludedChangeLogsRecursive(it)
            }
        } ?: emptyList()
    }

    /**
     * Maps each root to its whole include list, keeping only changelogs that hold changesets and
     * sorting them by path.
     */
    fun collectAllChangeLogs(rootChangeLogs: Collection<DatabaseChangeLog>): Map<DatabaseChangeLog, List<DatabaseChangeLog>> = runReadAction {
        rootChangeLogs.associateWith { rootChangeLog ->
            collectIncludedChangeLogsRecursive(rootChangeLog)
                    .filter { it.hasChangeSets() }
                    .sortedBy { it.path }
        }
    }

    /**
     * With a module, only property sources from that module's scope are read; without one, all
     * property sources are read. The first source whose spring.liquibase.change-log (or else
     * liquibase.change-log) value resolves to an existing file wins. Sources whose value resolves
     * to nothing are skipped.
     */
    fun findMainChangeLogFileBySpringProperty(module: Module?): VirtualFile? {
        val propertiesConfiguration = SpringPropertiesConfiguration.getInstance(project)
        val propertySources = if (module != null) {
            val moduleScope = GlobalSearchScope.moduleScope(module)
            val sourcesScope = GlobalSearchScopesCore.projectProductionScope(project)
            propertiesConfiguration.loadPropertySourcesFromScope(moduleScope, sourcesScope)
        } else {
            propertiesConfiguration.loadAllPropertySources()
        }
        propertySources.forEach { propertySource ->
            (propertySource.findProperty("spring.liquibase.change-log") ?: propertySource.findProperty("liquibase.change-log"))
                    ?.let { changeLogProperty ->
                        val changeLogPath = changeLogProperty.value.substringAfter("classpath:")
                        // For example, "classpath:db/changelog.xml" is searched as
                        // "db/changelog.xml"; a value without the prefix is used as it is.
                        val springChangeLogFile = getSpringChangeLogFile(changeLogPath, module)
                        if (springChangeLogFile != null) {
                            return springChangeLogFile
                        }
                    }
        }
        return null
    }

    fun findMainChangeLogSpringPropertyPath(module: Module?): String? {
        val changeLogFile = findMainChangeLogFileBySpringProperty(module) ?: return null
        // Relative to the module's non-generated directory when that is known, otherwise to the
        // guessed project directory; null if neither exists.
        val projectRoot = module?.let { FileUtils.guessModuleNotGeneratedDir(it) } ?: ProjectUtil.guessProjectDir(project) ?: return null
        // Null when the file does not lie under that root.
        return VfsUtil.getRelativePath(changeLogFile, projectRoot)
    }

    fun findUnknownTypes(changeLogSource: String?): Set<String> {
        // Cheap check that skips the regex when no marker can be present.
        if (changeLogSource == null || !changeLogSource.contains("unknown__")) {
            return emptySet()
        }
        val matches = LinkedHashSet<String>()
        // Lazily captures word characters, dots and backslashes between a quoted "unknown__ and
        // the closing quote, so "unknown__java.util.UUID" yields java.util.UUID. The LinkedHashSet
        // keeps first-seen order and drops repeats.
        val pattern = Pattern.compile("\"unknown__([\\w\\\\.]+?)\"")
        val matcher = pattern.matcher(changeLogSource)
        while (matcher.find()) {
            matches.add(matcher.group(1))
        }
        return matches
    }

    fun getSpringChangeLogPath(springChangeLogPath: String): String? {
        // With no module given, every project source root is searched.
        val springChangeLogFile = getSpringChangeLogFile(springChangeLogPath)
        if (springChangeLogFile != null) {
            val projectRoot = ProjectUtil.guessProjectDir(project) ?: return null
            return VfsUtil.getRelativePath(springChangeLogFile, projectRoot)
        }
        return null
    }

    fun getSpringChangeLogFile(springChangeLogPath: String, module: Module? = null): VirtualFile? {
        val sourceRoots = if (module != null) JpbVfsUtil.getModuleSourceRoots(module, sourceTypes)
        else JpbVfsUtil.getProjectSourceRoots(project, sourceTypes)
        // Roots are tried in the order returned, and the first one containing the relative path
        // wins.
        sourceRoots.forEach { sourceRoot ->
            val springChangeLogFile = sourceRoot.findFileByRelativePath(springChangeLogPath)
            if (springChangeLogFile != null) {
                return springChangeLogFile
            }
        }
        return null
    }

    fun getChangeSetAuthor(): String {
        val config = DiffGenerationConfig.getInstance(project)
        val liquibaseAuthor = config.liquibaseAuthor
        // A null or blank configured author falls back to the default.
        return if (liquibaseAuthor.isNullOrBlank()) {
            DiffGenerationConfig.getDefaultChangeSetAuthor()
        } else liquibaseAuthor
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): LiquibaseManager = project.getService(LiquibaseManager::class.java)

        /**
         * Resource roots plus every Java source root type, so a changelog is found in either kind
         * of root.
         */
        private val sourceTypes: Set<JpsModuleSourceRootType<*>> =
                setOf(JavaResourceRootType.RESOURCE, *JavaModuleSourceRootTypes.SOURCES.toTypedArray())
    }
}
