/*
 * Builds the preview tree for a Liquibase changelog from an already generated changelog XML tag.
 * doInit spreads each changeSet's child changes between a main and a secondary changelog node,
 * following the location set for each change in the changes config, and adds contexts and labels.
 * It then removes changelog nodes left empty. createChangeLogModel settles each changelog's file
 * name, file type, module, directory and include path. Changeset ids are derived from the ids
 * already in the tree, so the order in which nodes are attached affects the ids produced.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.config.PersistenceUnitConfig
import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.jpa.jpb.model.orm.ep.OrmUnitsProvider
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.orm.LiquibaseHelper
import com.intellij.liquibase.orm.LiquibaseManager
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.liquibase.orm.config.LiquibaseChange
import com.intellij.openapi.application.readAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeNode

/**
 * Every constructor argument has a default; persistenceUnitName drives the module lookup and the
 * include path, while initChangeLogDir and initChangeLogName replace the generated directory and
 * the main changelog's generated name.
 */
open class DefaultChangeLogTreeBuilder(
    project: Project,
    ormFramework: OrmFramework = JpaOrmFramework,
    protected val persistenceUnitName: String? = null,
    protected val initChangeLogDir: String? = null,
    protected val initChangeLogName: String? = null,
    private val shouldBeIncluded: Boolean = true,
    private val includeChangeLogPath: String? = null,
) : AbstractChangeLogTreeBuilder(
    project,
    ormFramework
) {

    override suspend fun doInit(changeLogs: Map<DataStore?, XmlTag>, treeModel: DefaultTreeModel) {
        // The main node is attached to rootNode before createChangeLogModel(1) runs, so
        // getExistChangeLogNames already sees the main file name when the secondary name is
        // generated.
        val mainChangeLogNode = DefaultMutableTreeNode(readAction { createChangeLogModel(0) }).also {
            rootNode.add(it)
        }
        val secondaryChangeLogNode = DefaultMutableTreeNode(readAction { createChangeLogModel(1) }).also {
            rootNode.add(it)
        }

        // Only the first changelog tag in the map is read; if the map is empty the function
        // returns without adding ignoredNode.
        changeLogs.values.firstOrNull()?.let { tag ->
            readAction {
                tag.findSubTags("changeSet").forEach { changeSetTag ->
                    val mainChangeSetNode = DefaultMutableTreeNode(ChangeSetModel(changeSetTag))
                    // Each changeSet tag gets two candidate nodes: the main one is built from the
                    // tag alone, while the secondary one takes a fresh id from getChangeSetId.
                    val secondaryChangeSetNode = DefaultMutableTreeNode(ChangeSetModel(changeSetTag, getChangeSetId()))
                    changeSetTag.subTags.forEach { changeTag ->
                        val liquibaseChange = liquibaseChangesConfig.findChangeByTagName(changeTag.localName)
                        // A change with no entry in the changes config (null) goes to the main
                        // changeset.
                        val changeSetNode = if (liquibaseChange?.location == LiquibaseChange.Location.SECONDARY_CHANGE_LOG) {
                            secondaryChangeSetNode
                        } else {
                            mainChangeSetNode
                        }
                        addChange(changeSetNode, changeTag)
                    }
                    // Candidates with no children are dropped, so a changeSet whose changes all
                    // share one location appears in only that changelog.
                    if (mainChangeSetNode.childCount > 0) {
                        initContextAndLabelsValue(mainChangeSetNode)
                        mainChangeLogNode.add(mainChangeSetNode)
                    }
                    if (secondaryChangeSetNode.childCount > 0) {
                        initContextAndLabelsValue(secondaryChangeSetNode)
                        secondaryChangeLogNode.add(secondaryChangeSetNode)
                    }
                }
                // removeNodeFromParent goes through the tree model, which notifies its listeners
                // of the removal.
                if (mainChangeLogNode.childCount == 0) {
                    treeModel.removeNodeFromParent(mainChangeLogNode)
                }
                if (secondaryChangeLogNode.childCount == 0) {
                    treeModel.removeNodeFromParent(secondaryChangeLogNode)
                }
            }
        } ?: return
        rootNode.add(ignoredNode)
    }

    override fun createChangeLogModel(changeLogIdx: Int): ChangeLogModel {
        // Index 0 is the main changelog; any other index is treated as secondary, which never
        // takes initChangeLogName and always gets a generated name.
        val isMainChangeLogTemplate = changeLogIdx == 0
        val liquibaseHelper = LiquibaseHelper.getInstance(project)
        val changeLogFileName = if (isMainChangeLogTemplate) initChangeLogName else null
        val changeLogModel = ChangeLogModel(changeLogFileName ?: "")
        if (changeLogFileName != null) {
            changeLogModel.fileType = LiquibaseFileType.fromFileName(changeLogFileName)
        }
        // Falls back to the project's configured Liquibase file type when there is no initial name
        // or fromFileName gives null for it.
        if (changeLogModel.fileType == null) {
            changeLogModel.fileType = DatabaseMigrationConfig.getInstance(project).state.liquibaseFileType
        }
        changeLogModel.module = getModule(ormFramework)
        changeLogModel.directory = getChangeLogDirectory(liquibaseHelper, isMainChangeLogTemplate)
        if (changeLogFileName == null) {
            changeLogModel.fileName = liquibaseHelper.generateChangeLogName(
                changeLogModel.getDirectoryAbsolutePath(project),
                getExistChangeLogNames(),
                isMainChangeLogTemplate
            )
        }
        // An include path is set only on the main changelog, and only when a persistence unit is
        // named and shouldBeIncluded is true.
        if (isMainChangeLogTemplate && persistenceUnitName != null && shouldBeIncluded) {
            val persistenceUnit = PersistenceUnitConfig.getInstance(project).findByName(persistenceUnitName)
            var defaultIncludeChangeLogFile: String? = persistenceUnit?.defaultIncludeChangeLogFile
            if (!defaultIncludeChangeLogFile.isNullOrBlank()) {
                // A default include file that cannot be resolved to a changelog file is discarded,
                // so the lookup falls through to the next source.
                if (ChangeLogField.getChangeLogFile(project, defaultIncludeChangeLogFile) == null) {
                    defaultIncludeChangeLogFile = null
                }
            }
            // Priority: the constructor's includeChangeLogPath, then the persistence unit's
            // resolvable default, then the path found from the module's Spring property.
            val includeChangeLogPath = this.includeChangeLogPath
                ?: defaultIncludeChangeLogFile
                ?: LiquibaseManager.getInstance(project).findMainChangeLogSpringPropertyPath(getModule(ormFramework))
            changeLogModel.includeChangeLogPath = includeChangeLogPath
        }
        return changeLogModel
    }

    override fun newChangeSetModel() =
        ChangeSetModel(id = getChangeSetId(), author = LiquibaseManager.getInstance(project).getChangeSetAuthor())

    private fun getChangeLogDirectory(liquibaseHelper: LiquibaseHelper, isMainChangeLogTemplate: Boolean) =
        if (initChangeLogDir.isNullOrBlank()) {
            val module = getModule(ormFramework)
            if (module != null) {
                liquibaseHelper.generateChangeLogDir(module, isMainChangeLogTemplate)
            } else {
                liquibaseHelper.generateChangeLogDir(isMainChangeLogTemplate)
            }
        } else {
            initChangeLogDir
        }

    /**
     * Returns null when no persistence unit name is given or no unit of that name exists for the
     * framework.
     */
    protected fun getModule(ormFramework: OrmFramework): Module? = persistenceUnitName?.let {
        OrmUnitsProvider.getForFramework(ormFramework).getUnits(project).firstOrNull { it.name == persistenceUnitName }?.module
    }

    /**
     * Reads only the direct children of rootNode that hold a ChangeLogModel with a non-null file
     * name.
     */
    private fun getExistChangeLogNames(): Set<String> =
        rootNode.children().asSequence().filterIsInstance<TreeNode>()
            .mapNotNull { treeNode -> getUserObject(treeNode) as? ChangeLogModel }
            .mapNotNull { it.fileName }.toSet()

    protected fun getUserObject(node: TreeNode?) = (node as? DefaultMutableTreeNode)?.userObject

    private fun initContextAndLabelsValue(changeSetNode: DefaultMutableTreeNode) {
        val model = changeSetNode.userObject as? ChangeSetModel ?: return
        changeSetNode.getChildrenNodeByUserObjectType(ChangeModel::class.java).forEach { changeNode ->
            val changeModel = changeNode.userObject as? ChangeModel ?: return@forEach
            // Contexts and labels come from the change's configuration, not from the XML, so
            // changes without a config entry add nothing.
            liquibaseChangesConfig.findChangeByTagName(changeModel.tagName)?.let { change ->
                change.context?.let { model.addContext(it) }
                change.labels?.let { model.addLabel(it) }
            }
        }
    }

    // Ids have the form "<root>-<number>"; continues after the highest number already in the tree
    private fun getChangeSetId(): String {
        // Gathers the ids of changesets one level below each changelog node, including those
        // attached earlier in the same doInit pass.
        val existsIds = mutableListOf<String>()
        repeat(rootNode.childCount) { logNodeIdx ->
            val changeLogNode = rootNode.getChildAt(logNodeIdx)
            repeat(changeLogNode.childCount) { changeSetNodeIdx ->
                (getUserObject(changeLogNode.getChildAt(changeSetNodeIdx)) as? ChangeSetModel)?.let {
                    existsIds.add(it.id)
                }
            }
        }
        // With no matching ids the result is the current time in milliseconds followed by "-1".
        var id = System.currentTimeMillis().toString()
        var number = 1
        existsIds.forEach { existsId ->
            val idParts = existsId.split("-")
            // Ids without exactly one hyphen are skipped. The prefix comes from the last matching
            // id, and the number is one past the highest numeric suffix, so ids "x-1" and "x-3"
            // give "x-4". A non-numeric suffix leaves the number unchanged.
            if (idParts.size == 2) {
                id = idParts[0]
                number = maxOf(number, idParts[1].toIntOrNull()?.let { it + 1 } ?: number)
            }
        }
        return "$id-$number"
    }
}
