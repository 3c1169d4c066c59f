/*
 * A contract for filling the changelog tree for one ORM framework. init receives the changelog
 * tags, the tree model, the root node and the ignored node. The create methods make new changelog
 * and change-set models, and the changelog index defaults to 0.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.psi.xml.XmlTag
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel

interface ChangeLogTreeBuilder {

    val ormFramework: OrmFramework

    suspend fun init(
        changeLogs: Map<DataStore?, XmlTag>,
        treeModel: DefaultTreeModel,
        rootNode: DefaultMutableTreeNode,
        ignoredNode: DefaultMutableTreeNode,
    )

    fun createChangeLogModel(changeLogIdx: Int = 0): ChangeLogModel

    fun newChangeSetModel(): ChangeSetModel
}
