/*
 * Holds per-project settings for changelog diff generation, snapshots and Liquibase update runs,
 * kept as a project-level service that the IntelliJ platform persists. The platform serializes the
 * object returned by getState. On load it copies the stored bean's properties onto this same
 * instance through loadState, so callers who obtain it through getInstance see the restored values
 * in place.
 */
package com.intellij.liquibase.orm.config

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.project.Project
import com.intellij.util.xmlb.XmlSerializerUtil
import com.intellij.util.xmlb.annotations.Attribute

/**
 * Settings are written to diff-generator.xml, and the deprecated storage is still read, so values
 * saved there carry over.
 */
@State(name = "DiffGenerationConfig",
    storages = [Storage("diff-generator.xml"), Storage("jpa-buddy.xml", deprecated = true)])
@Service(Service.Level.PROJECT)
class DiffGenerationConfig : PersistentStateComponent<DiffGenerationConfig> {
    var liquibaseDirectory: String? = null
    var flywayDirectory: String? = null
    var sourceDiffType: ChangelogDiffType = ChangelogDiffType.MODEL
    var targetDiffType: ChangelogDiffType = ChangelogDiffType.DB
    var sourceDbValue: String? = null
    var sourceModelValue: String? = null
    var sourceSnapshotValue: String? = null
    var targetDbValue: String? = null
    var targetSnapshotValue: String? = null

    var isSnapshotDb: Boolean = true
    var snapshotDbValue: String? = null
    var snapshotModelValue: String? = null
    var snapshotDbType: DbType? = DbType.MYSQL
    var snapshotDirValue: String? = null

    @Attribute("isSnapshotScratchFile")
    var isSnapshotScratchFile: Boolean = false

    var updateChangeLogPath: String? = null
    var updateDbConnectionName: String? = null
    var updateLogLevel: LogLevel? = null
    var tagDatabaseVersion = "v-1.0"

    @Attribute("isInitGenerateDdl")
    var isInitGenerateDdl: Boolean = false

    var liquibaseAuthor: String? = null

    /**
     * Returns this instance itself, so its public vars are the persisted state and there is no
     * separate state class.
     */
    override fun getState(): DiffGenerationConfig = this

    override fun loadState(state: DiffGenerationConfig) = XmlSerializerUtil.copyBean(state, this)

    companion object {
        fun getInstance(project: Project): DiffGenerationConfig = project.getService(DiffGenerationConfig::class.java)

        // For a user name such as dev the result is "dev (generated)", and an empty name yields
        // "diff-generated".
        fun getDefaultChangeSetAuthor(): String {
                val userName = System.getProperty("user.name")!!
                if (userName.isEmpty()) return "diff-generated"

                return "$userName (generated)"
            }
    }

}
