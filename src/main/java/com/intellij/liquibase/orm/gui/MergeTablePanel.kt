/*
 * Shared base for table merge panels. init adds a drop-down link listing table changes of the
 * opposite kind from the antagonist cache. A pick reaches the two-node updateXmlTag, which swaps a
 * renameTable tag in for the drop tag and updates the nodes. It then scans the dialog tree's
 * ChangeModel nodes with UNNECESSARY_CHANGE_FINDER for constraint and index changes tied to either
 * table name, and hands them to showUnnecessaryDialog. Subclasses call init from their own init
 * block.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.components.DropDownLink

import javax.swing.JList
import javax.swing.ListSelectionModel
import javax.swing.tree.DefaultMutableTreeNode

abstract class MergeTablePanel(dialog: ChangeLogPreviewDialog, targetNode: DefaultMutableTreeNode) :
        AbstractMergePanel(dialog, targetNode) {
    fun init() {
        // popupChangeNodes is read each time the lambda runs, so the list reflects the cache at
        // that moment.
        val mergeField = DropDownLink(getDropDownCaption()) {
            val allPopupChangeNodes = popupChangeNodes
            val builder = JBPopupFactory.getInstance().createPopupChooserBuilder(allPopupChangeNodes)
                    .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                    .setRenderer(object : ColoredListCellRenderer<DefaultMutableTreeNode>() {
                        override fun customizeCellRenderer(list: JList<out DefaultMutableTreeNode>, value: DefaultMutableTreeNode?, index: Int, selected: Boolean, hasFocus: Boolean) {
                            val changeModel = value?.userObject as? ChangeModel ?: return
                            append(changeModel.presentableName)
                        }
                    })
            builder.setItemChosenCallback { selected -> updateXmlTag(selected) }
                    .createPopup()
        }
        addMergeComponent(mergeField)
    }

    protected fun updateXmlTag(dropTableNode: DefaultMutableTreeNode, createTableNode: DefaultMutableTreeNode) {
        // If either node lacks a ChangeModel or an XML tag, the merge stops with no edits.
        val createTag = (createTableNode.userObject as? ChangeModel)?.xmlTag ?: return
        val dropTag = (dropTableNode.userObject as? ChangeModel)?.xmlTag ?: return
        val oldTableName = dropTag.getAttributeValue("tableName")
        val newTableName = createTag.getAttributeValue("tableName")
        // Absent names print as the text null, e.g. a createTable without tableName gives
        // newTableName="null".
        var newTagSource = "<renameTable newTableName=\"$newTableName\" oldTableName=\"$oldTableName\""
        val newSchemaName = createTag.getAttributeValue("schemaName")
        // schemaName comes only from the create tag and is omitted when null or blank.
        if (!newSchemaName.isNullOrBlank()) {
            newTagSource += " schemaName=\"$newSchemaName\""
        }
        newTagSource += "/>"

        replaceDropTag(createTableNode, dropTag, newTagSource)
        removeDropAndSelectAdd(dropTableNode, createTableNode)

        // Without both names no dependent search runs, though the rename tag has already been
        // written.
        if (oldTableName != null && newTableName != null) {
            findAndShowDependsChanges(oldTableName, newTableName)
        }
    }

    private fun findAndShowDependsChanges(oldTableName: String, newTableName: String) {
        val tree = dialog.tree
        val changeNodes = tree.rootNode.getChildrenNodeByUserObjectType(ChangeModel::class.java, true)
        val dependsChanges = findUnnecessaryChanges(oldTableName, newTableName, changeNodes, UNNECESSARY_CHANGE_FINDER)
        // The list may be empty or hold the same node more than once.
        showUnnecessaryDialog(dependsChanges)
    }

    /**
     * Collects nodes whose tag matches a finder and whose table attribute names the same table as
     * the new name for add-style finders or the old name for drop-style ones. A node matching
     * several finders is added once per match.
     */
    private fun findUnnecessaryChanges(oldTableName: String,
                                       newTableName: String,
                                       changeNodes: Collection<DefaultMutableTreeNode>,
                                       finders: List<UnnecessaryChangeFinder>): List<DefaultMutableTreeNode> {
        val dependsChanges = ArrayList<DefaultMutableTreeNode>()
        for (changeNode in changeNodes) {
            val changeModel = changeNode.userObject as? ChangeModel ?: continue
            val changeTagName = changeModel.tagName
            val changeXmlTag = changeModel.xmlTag ?: continue
            for (changeFinder in finders) {
                if (changeFinder.tagName == changeTagName) {
                    val tableName = changeXmlTag.getAttributeValue(changeFinder.tableAttrName)
                    // Example: when renaming ORDERS to PURCHASES, an addForeignKeyConstraint with
                    // baseTableName PURCHASES matches the new name, and a dropForeignKeyConstraint
                    // with baseTableName ORDERS matches the old name.
                    if (DbIdentifierHelper.compareIdentifier(tableName, if (changeFinder.isNewTableName) newTableName else oldTableName)) {
                        dependsChanges.add(changeNode)
                        for (subDependent in changeFinder.subDependents) {
                            // The sub-finder names an attribute of the matched tag, e.g. the
                            // baseTableName of an addForeignKeyConstraint that references the
                            // renamed table. Tags without that attribute are skipped.
                            val dependentTableName = changeXmlTag.getAttributeValue(subDependent.tableAttrName) ?: continue
                            // The recursion passes that name as both old and new and uses only the
                            // sub-finders. With the shipped finders it collects
                            // dropForeignKeyConstraint changes on the referencing table, then
                            // stops, since the sub-finders have none of their own.
                            dependsChanges.addAll(findUnnecessaryChanges(dependentTableName, dependentTableName, changeNodes, changeFinder.subDependents))
                        }
                    }
                }
            }
        }
        return dependsChanges
    }

    private val popupChangeNodes: MutableList<DefaultMutableTreeNode>
        get() {
            val changeItem = tree.antagonistChangesCache.tables
            // A create-side panel offers drop changes, and a drop-side panel offers create
            // changes.
            return if (isCreateChange()) changeItem.dropChanges else changeItem.createChanges
        }

    /**
     * tagName selects the change type and tableAttrName the attribute holding the table.
     * isNewTableName picks whether that value is compared with the new or the old name, and
     * subDependents holds the finders for the follow-up pass.
     */
    class UnnecessaryChangeFinder(val tagName: String,
                                  val tableAttrName: String,
                                  val isNewTableName: Boolean,
                                  val subDependents: List<UnnecessaryChangeFinder> = emptyList())

    companion object {
        /**
         * Add-style entries match the new name and drop-style entries the old one.
         * addForeignKeyConstraint appears twice, once for the base table and once for the
         * referenced table.
         */
        val UNNECESSARY_CHANGE_FINDER = listOf(
                UnnecessaryChangeFinder("addForeignKeyConstraint", "baseTableName", true),
                UnnecessaryChangeFinder("dropForeignKeyConstraint", "baseTableName", false),
                UnnecessaryChangeFinder("addForeignKeyConstraint", "referencedTableName", true,
                        listOf(UnnecessaryChangeFinder("dropForeignKeyConstraint", "baseTableName", false))
                ),
                UnnecessaryChangeFinder("createIndex", "tableName", true),
                UnnecessaryChangeFinder("dropIndex", "tableName", false),
                UnnecessaryChangeFinder("addUniqueConstraint", "tableName", true),
                UnnecessaryChangeFinder("dropUniqueConstraint", "tableName", false)
        )
    }
}
