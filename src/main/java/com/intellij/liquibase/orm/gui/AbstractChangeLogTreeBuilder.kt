/*
 * Builds a Swing tree of Liquibase changes from changelog XML tags, placing each change either
 * under its changeset node or under one shared ignored node. init stores the root taken from the
 * tree model and the ignored node, then hands control to the subclass's doInit, which feeds change
 * tags to addChange. The lateinit nodes must be set by init before addChange runs. addChange
 * splits column changes into one copy per column, and addChangeOrIgnore looks up the change's
 * config to decide where its node goes and what danger level its model gets.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.liquibase.orm.config.LiquibaseChange
import com.intellij.liquibase.orm.config.LiquibaseChangesConfig
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

abstract class AbstractChangeLogTreeBuilder(
    protected val project: Project,
    override val ormFramework: OrmFramework,
) : ChangeLogTreeBuilder {
    protected val liquibaseChangesConfig = LiquibaseChangesConfig.getInstance(project)

    protected lateinit var rootNode: DefaultMutableTreeNode
    protected lateinit var ignoredNode: DefaultMutableTreeNode

    override suspend fun init(
        changeLogs: Map<DataStore?, XmlTag>,
        treeModel: DefaultTreeModel,
        rootNode: DefaultMutableTreeNode,
        ignoredNode: DefaultMutableTreeNode,
    ) {
        // the root is taken from the tree model, not from the passed node
        this.rootNode = treeModel.root as DefaultMutableTreeNode
        this.ignoredNode = ignoredNode
        doInit(changeLogs, treeModel)
    }

    protected abstract suspend fun doInit(changeLogs: Map<DataStore?, XmlTag>, treeModel: DefaultTreeModel)

    protected fun addChange(changeSetNode: DefaultMutableTreeNode, changeTag: XmlTag) {
        val tagName = changeTag.localName
        // A dropColumn that names its column in an attribute gets its own entry, built from a copy
        // with every nested tag removed.
        if (tagName == "dropColumn") {
            val dropColumnName = changeTag.getAttributeValue("columnName")
            if (!dropColumnName.isNullOrBlank()) {
                // The work is done on a copy so that deleting sub-tags leaves the changelog's own
                // XML untouched.
                val copyDropTag = changeTag.copy() as XmlTag
                copyDropTag.subTags.forEach { subTag ->
                    subTag.delete()
                }
                addChangeOrIgnore(changeSetNode, copyDropTag)
            }
        }

        // column changes are split into one change per nested column tag
        if (tagName == "addColumn" || tagName == "dropColumn") {
            changeTag.findSubTags("column").forEach { columnTag ->
                val copyTag = changeTag.copy() as XmlTag
                copyTag.subTags.forEach { subTag ->
                    subTag.delete()
                }
                copyTag.addSubTag(columnTag.copy() as XmlTag, false)
                addChangeOrIgnore(changeSetNode, copyTag)
            }
        } else {
            addChangeOrIgnore(changeSetNode, changeTag)
        }
    }

    protected open fun addChangeOrIgnore(changeSetNode: DefaultMutableTreeNode, changeTag: XmlTag) {
        val tagName = changeTag.getLocalName()
        // The lookup may return null for a tag the config does not know; createChangeModel then
        // falls back to SAFE.
        val change = liquibaseChangesConfig.findChangeByTagName(tagName)
        val changeNode = DefaultMutableTreeNode(createChangeModel(changeTag, change))
        // An ignored change goes under the shared ignored node whichever changeset it came from.
        if (liquibaseChangesConfig.isChangeIgnored(changeTag, change)) {
            ignoredNode.add(changeNode)
        } else {
            changeSetNode.add(changeNode)
        }
    }

    protected open fun createChangeModel(
        changeTag: XmlTag,
        change: LiquibaseChange?,
    ): ChangeModel {
        return ChangeModel(changeTag, change?.dangerLevel ?: LiquibaseChange.DangerLevel.SAFE)
    }
}
