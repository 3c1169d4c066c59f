/*
 * Defines the base for writers that turn a Liquibase change log model into source text of one file
 * type (the type comes from supportedFileType). Subclasses build text per change and per change
 * set, and getSourceFromTree joins those pieces for a whole change log tree. The protected helpers
 * prepare input for subclasses: merging column change tags, picking the property tags a source
 * uses, and locating an existing target file. The companion object finds registered writers
 * through the IDE extension point, by file extension or by file type.
 */
package com.intellij.liquibase.orm.extension

import com.intellij.jpa.jpb.model.core.util.FileUtils
import com.intellij.liquibase.core.LiquibaseCreator
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.orm.ChangeLogCreationResult
import com.intellij.liquibase.orm.LiquibaseCommandManager
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.liquibase.orm.gui.ChangeLogModel
import com.intellij.liquibase.orm.gui.getChildrenNodeByUserObjectType
import com.intellij.liquibase.orm.gui.ChangeModel
import com.intellij.liquibase.orm.gui.ChangeSetModel
import com.intellij.liquibase.orm.gui.IncludeInfo
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.text.SemVer
import javax.swing.tree.DefaultMutableTreeNode
import liquibase.database.Database

abstract class ChangeLogWriterEP(val project: Project) {

    abstract fun supportedFileType(): LiquibaseFileType

    abstract fun writeChangeLogIntoFile(
        changeLogModel: ChangeLogModel,
        changeSource: String,
        quotingStrategy: LiquibaseCreator.ObjectQuotingStrategy,
        propertyTags: List<XmlTag>,
        database: Database?
    ): ChangeLogCreationResult<*>

    abstract fun addIncludeChangeLog(includeInfo: IncludeInfo, mainChangeLogToDirMap: MutableMap<String, MutableSet<PsiDirectory>>)

    /**
     * By default the source is returned unchanged; subclasses may override this to convert XML
     * source to their own format.
     */
    open fun convertXmlToCurrentType(changeSource: String, database: Database? = null) = changeSource

    abstract fun collectChangeSetSource(
        changeSetNode: DefaultMutableTreeNode,
        database: Database?,
        liquibaseVersion: SemVer?
    ): String?

    abstract fun collectChangeSource(model: ChangeModel, database: Database?, liquibaseVersion: SemVer?): String?


    open fun getSourceFromTree(changeLogNode: DefaultMutableTreeNode, database: Database?): String = LiquibaseCommandManager
        .getInstance(project).computeWithVersion { liquibaseVersion ->
            val changeSetNodes = changeLogNode.getChildrenNodeByUserObjectType(ChangeSetModel::class.java)
            // Change sets for which collectChangeSetSource returns null are dropped, and the rest
            // are joined with no separator, so each piece must carry its own line breaks.
            changeSetNodes.mapNotNull { collectChangeSetSource(it, database, liquibaseVersion) }.joinToString(separator = "")
        }

    fun getFileExt(): Array<String> = supportedFileType().fileExtensions

    protected fun XmlTag.getPropertyModel() = PropertyModel(
        this.getAttributeValue("name"),
        this.getAttributeValue("value"),
        this.getAttributeValue("dbms")
    )

    // Preprocessing change tags: addColumn and dropColumn tags without a "columnName" attr are merged.
    // Only the first tag per change tag name and tableName attr is kept, the others are skipped,
    // and the kept tag gets all "column" subtags of the tags with its name and tableName attr.
    protected fun getProcessedChangeTags(changeTags: List<XmlTag>): List<XmlTag> {
        val changes = mutableListOf<XmlTag>()
        val processedTagTableKeys = mutableSetOf<String>()
        changeTags.forEach { changeTag ->
            val localName = changeTag.localName
            val tableName = changeTag.getAttributeValue("tableName")
            if (!tableName.isNullOrBlank() && (localName == "addColumn" || localName == "dropColumn")
                && changeTag.getAttributeValue("columnName").isNullOrEmpty()
            ) {
                // The key pairs the tag name with the table, e.g. "addColumn#users", so a later
                // addColumn on users is skipped because its columns were already merged into the
                // first one.
                if (processedTagTableKeys.contains(localName + '#' + tableName)) {
                    return@forEach
                }
                processedTagTableKeys.add(localName + '#' + tableName)
                val columnTags = getAllColumnTags(changeTags, localName, tableName)
                if (columnTags.isNotEmpty()) {
                    // The merged tag is built on a copy so that the source tags keep their own
                    // subtags; e.g. two addColumn tags on one table holding x and y give one copy
                    // holding x and y.
                    val mergedChangeTag = changeTag.copy() as XmlTag
                    mergedChangeTag.subTags.forEach { it.delete() }
                    columnTags.forEach { columnTag -> mergedChangeTag.addSubTag(columnTag, false) }
                    changes.add(mergedChangeTag)
                    return@forEach
                }
            }
            // Tags that have a columnName, a blank tableName or another name, and tags whose group
            // has no column subtags, pass through unchanged.
            changes.add(changeTag)
        }
        return changes
    }

    /**
     * Keeps only the properties that the source references as ${name}, grouped by name so that
     * several definitions of one name (e.g. one per dbms) end up in one list.
     */
    protected fun getExistingPropertyTags(propertyTags: List<XmlTag>, changeLogSource: String) = propertyTags
        .filter { changeLogSource.contains("\${${it.getAttributeValue("name")}}") }
        .groupBy { it.getAttributeValue("name")!! }

    private fun getAllColumnTags(tags: List<XmlTag>, localName: String, tableName: String) =
        tags.filter { it.localName == localName && it.getAttributeValue("tableName") == tableName }
        .flatMap { it.findSubTags("column").toList() }

    protected fun getExistingFile(changeLogModel: ChangeLogModel): PsiFile? {
        // Creates the change log directory if it is missing; returns null when no directory can be
        // obtained, or when no file with the model's name and one of the writer's extensions is
        // found.
        val changeLogDir = FileUtils.getOrCreateDir(changeLogModel.getDirectoryAbsolutePath(project), project) ?: return null
        return changeLogDir.findFile(FileUtils.getFileNameWithExt(changeLogModel.fileName, *getFileExt()))
    }

    companion object {

        private const val EP_FQN = "com.intellij.liquibase.changeLogWriter"
        private val EP_NAME = ExtensionPointName.create<ChangeLogWriterEP>(EP_FQN)

        /**
         * A null extension matches any writer, so the first registered writer is returned.
         */
        fun getInstance(project: Project, extension: String? = null): ChangeLogWriterEP = getInstance(project) {
            extension == null || it.supportedFileType().fileExtensions.contains(extension)
        }

        fun getInstance(project: Project, fileType: LiquibaseFileType): ChangeLogWriterEP = getInstance(project) {
            it.supportedFileType() == fileType
        }

        private fun getInstance(project: Project, filter: (ChangeLogWriterEP) -> Boolean) =
            EP_NAME.getExtensionList(project).firstOrNull { filter.invoke(it) } ?: error("ChangeLogWriter not found")

        // Writers of the configured file type come first
        fun getAll(project: Project): List<ChangeLogWriterEP> {
            val activeFileType = DatabaseMigrationConfig.getInstance(project).state.liquibaseFileType
            return EP_NAME.getExtensionList(project).sortedWith { first, _ ->
                if (first.supportedFileType() == activeFileType) -1 else 1
            }
        }
    }
}
