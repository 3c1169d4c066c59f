/*
 * Lets the user merge a column change in a changelog preview with a matching change on the same
 * table, turning the pair into one Liquibase modifyDataType or renameColumn tag. A dropdown lists
 * candidate nodes that tree.antagonistChangesCache returns for the target node's table and column,
 * and the chosen node is passed to updateXmlTag. The two-node updateXmlTag writes the new XML,
 * removes the drop node and selects the add node. When a column was renamed, it also rewrites the
 * matching addColumn on the Envers audit table and shows a dialog listing changes that touch the
 * old or new column.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.service.EnversService
import com.intellij.jpa.jpb.model.util.JpaUtils
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.DropDownLink
import java.util.Locale
import javax.swing.JList
import javax.swing.ListSelectionModel
import javax.swing.tree.DefaultMutableTreeNode

abstract class MergeColumnPanel(dialog: ChangeLogPreviewDialog, targetNode: DefaultMutableTreeNode) :
    AbstractMergePanel(dialog, targetNode) {

    /**
     * Subclasses supply both name readers; init compares their results to label each candidate,
     * and updateXmlTag makes the same equal-or-not choice when it builds the new tag.
     */
    abstract fun getNewColumnName(valueTag: XmlTag?): String?

    abstract fun getOldColumnName(targetXmlTag: XmlTag?): String?

    fun init() {
        val mergeField = DropDownLink(getDropDownCaption()) {
            // The target node must hold a ChangeModel, because this is a hard cast.
            val targetChangeModel = targetNode.userObject as ChangeModel
            val targetXmlTag = targetChangeModel.xmlTag
            // If the target has no tag or no tableName attribute, the list is empty and the popup
            // opens with no items.
            val allPopupChangeNodes =
                targetXmlTag?.getAttributeValue("tableName")?.let { antagonistTableName ->
                    tree.antagonistChangesCache.getPopupChangeNodes(
                        antagonistTableName,
                        targetChangeModel.columnName,
                        isCreateChange()
                    )
                } ?: listOf()

            JBPopupFactory.getInstance().createPopupChooserBuilder(allPopupChangeNodes)
                .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                .setRenderer(object : ColoredListCellRenderer<DefaultMutableTreeNode>() {
                    override fun customizeCellRenderer(
                        list: JList<out DefaultMutableTreeNode>,
                        value: DefaultMutableTreeNode?,
                        index: Int,
                        selected: Boolean,
                        hasFocus: Boolean,
                    ) {
                        // Nodes without a ChangeModel render as an empty cell.
                        val valueChangeModel = value?.userObject as? ChangeModel ?: return

                        append(valueChangeModel.presentableName)
                        val oldColumnName = getOldColumnName(targetXmlTag)
                        val newColumnName = getNewColumnName(valueChangeModel.xmlTag)
                        // With old "price" and new "price" the label reads modifyDataType; with
                        // old "cost" and new "price" it reads renameColumn.
                        if (oldColumnName == newColumnName) {
                            append(" -> modifyDataType", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                        } else {
                            append(" -> renameColumn", SimpleTextAttributes.GRAYED_ATTRIBUTES)
                        }
                    }

                })
                .setItemChosenCallback { selectedNode -> updateXmlTag(selectedNode) }.createPopup()
        }
        addMergeComponent(mergeField)
    }

    /**
     * Runs the same cache lookup as init and reports whether the dropdown would offer any
     * candidate. It returns false when the target has no tag or no tableName.
     */
    fun hasPopupNodes(): Boolean {
        val targetChangeModel = targetNode.userObject as ChangeModel
        val targetXmlTag = targetChangeModel.xmlTag
        return targetXmlTag?.getAttributeValue("tableName")?.let { antagonistTableName ->
            tree.antagonistChangesCache.getPopupChangeNodes(
                antagonistTableName,
                targetChangeModel.columnName,
                isCreateChange()
            ).isNotEmpty()
        } ?: false
    }

    /**
     * The column attributes of an addColumn change sit on its first child tag. The result is null
     * when the tag is null, has no children, or lacks the attribute.
     */
    fun getAttrValueFromAddTag(addColumnTag: XmlTag?, attrName: String): String? {
        return addColumnTag?.subTags?.firstOrNull()?.getAttributeValue(attrName)
    }

    /**
     * Example: a drop tag with columnName="cost", and an add tag on table "orders" with no
     * schemaName whose child has name="price" and type="NUMBER", gives <renameColumn
     * tableName="orders" oldColumnName="cost" newColumnName="price" columnDataType="NUMBER"/>.
     */
    protected fun updateXmlTag(
        dropColumnNode: DefaultMutableTreeNode,
        addColumnNode: DefaultMutableTreeNode
    ) {
        // Returns without changing anything if either node lacks a ChangeModel or an XML tag.
        val addTag = (addColumnNode.userObject as? ChangeModel)?.xmlTag ?: return
        val dropTag = (dropColumnNode.userObject as? ChangeModel)?.xmlTag ?: return

        val oldColumnName = dropTag.getAttributeValue("columnName")
        val newColumnName = getAttrValueFromAddTag(addTag, "name")
        val newType = getAttrValueFromAddTag(addTag, "type")

        val tableName = addTag.getAttributeValue("tableName")
        val tableAttr = "tableName=\"$tableName\""

        val schemaName = addTag.getAttributeValue("schemaName")
        // The trailing space lets the schema attribute sit directly before tableName; without a
        // schema it adds nothing.
        val schemaAttr = schemaName?.let { "schemaName=\"$it\" " } ?: ""

        val newTagSource =
            if (oldColumnName == newColumnName) "<modifyDataType $schemaAttr$tableAttr columnName=\"$oldColumnName\" newDataType=\"$newType\"/>" else "<renameColumn $schemaAttr$tableAttr oldColumnName=\"$oldColumnName\" newColumnName=\"$newColumnName\" columnDataType=\"$newType\"/>"

        // The tag is replaced first, and only then is the drop node removed and the add node
        // selected.
        replaceDropTag(addColumnNode, dropTag, newTagSource)
        removeDropAndSelectAdd(dropColumnNode, addColumnNode)

        // The Envers sync and the dependency search run only when the table and both column names
        // are known.
        if (tableName != null && oldColumnName != null && newColumnName != null) {
            // При наличии энверса переименование дублируется для аудит-таблицы
            renameEnversColumn(tableName, oldColumnName, newColumnName)

            // Изменение колонки может сказаться на зависимых изменениях, поэтому делаем поиск и показываем диалог удаления
            findAndShowDependsChanges(tableName, oldColumnName, newColumnName)
        }
    }

    /**
     * Does nothing for a type-only change or a project without Hibernate Envers.
     */
    private fun renameEnversColumn(tableName: String, oldColumnName: String, newColumnName: String) {
        if (oldColumnName == newColumnName) return

        if (!JpaUtils.isHibernateEnversProject(dialog.project, null)) return

        val enversProperties = EnversService.getInstance(dialog.project).getActualEnversProperties()
        // For example, an empty prefix, table "orders" and suffix "_AUD" give "orders_AUD".
        val auditTableName =
            enversProperties.auditTablePrefix + tableName + enversProperties.auditTableSuffix

        val changeNodes =
            getChildrenNodeByUserObjectType(tree.rootNode, ChangeModel::class.java, true)
        // Each addColumn on the audit table whose first child names the new column is matched
        // case-insensitively and rewritten in place. The rename then runs from the old name to the
        // new one, keeping the audit column's own type.
        for (changeNode in changeNodes) {
            val changeModel = changeNode.userObject as? ChangeModel ?: continue
            val changeTagName = changeModel.tagName
            if (changeTagName == "addColumn") {
                val changeXmlTag = changeModel.xmlTag ?: continue
                val isTargetColumn =
                    newColumnName.equals(getAttrValueFromAddTag(changeXmlTag, "name"), ignoreCase = true)
                if (isTargetColumn && auditTableName.equals(
                        changeXmlTag.getAttributeValue("tableName"), ignoreCase = true
                    )
                ) {
                    val schemaName = changeXmlTag.getAttributeValue("schemaName")
                    val schemaAttr = if (schemaName != null) "schemaName=\"$schemaName\" " else ""

                    // обновляем update <addColumn> на <renameColumnTag>
                    // создание нового обновленного xml-тега
                    val newTagSource =
                        "<renameColumn " + schemaAttr + "tableName=\"" + auditTableName +
                            "\" oldColumnName=\"" + oldColumnName +
                            "\" newColumnName=\"" + newColumnName +
                            "\" columnDataType=\"" + getAttrValueFromAddTag(changeXmlTag, "type") + "\"/>"
                    replaceDropTag(changeNode, changeXmlTag, newTagSource)
                }
            }
        }
    }

    /**
     * Collects the changes affected by the rename from the whole tree and passes them to
     * showUnnecessaryDialog.
     */
    private fun findAndShowDependsChanges(
        tableName: String, oldColumnName: String, newColumnName: String
    ) {
        val tree = dialog.tree
        val changeNodes = getChildrenNodeByUserObjectType(
            tree.rootNode, ChangeModel::class.java, true
        )
        val dependsChanges = findUnnecessaryChanges(tableName, oldColumnName, newColumnName, changeNodes)
        showUnnecessaryDialog(dependsChanges)
    }

    /**
     * Each change is checked against the finder table, then against createIndex, and the
     * foreign-key pairs are appended last. A foreign-key change can therefore appear in the result
     * more than once.
     */
    private fun findUnnecessaryChanges(
        tableName: String,
        oldColumnName: String,
        newColumnName: String,
        changeNodes: Collection<DefaultMutableTreeNode>
    ): MutableList<DefaultMutableTreeNode> {
        val dependsChanges: MutableList<DefaultMutableTreeNode> = ArrayList()
        for (changeNode in changeNodes) {
            val changeModel = changeNode.userObject as? ChangeModel ?: continue
            val changeTagName = changeModel.tagName

            val changeXmlTag = changeModel.xmlTag ?: continue

            for (changeFinder in UNNECESSARY_CHANGE_FINDER) {
                if (changeFinder.tagName == changeTagName) {
                    val currTableName = changeXmlTag.getAttributeValue(changeFinder.tableAttrName)
                    val columnAttrName = changeFinder.columnAttrName
                    // Finders without a column attribute match on the table alone, so every
                    // dropIndex on that table is collected.
                    if (columnAttrName == null) {
                        if (DbIdentifierHelper.compareIdentifier(currTableName, tableName)) {
                            dependsChanges.add(changeNode)
                        }
                        continue
                    }

                    val currColumnName = changeXmlTag.getAttributeValue(columnAttrName)
                    // isNewColumnName picks which name the change's column attribute is compared
                    // with: the new name for add* changes and the old name for
                    // dropNotNullConstraint.
                    if ((DbIdentifierHelper.compareIdentifier(currTableName, tableName)) &&
                        ((changeFinder.isNewColumnName && DbIdentifierHelper.compareIdentifier(
                            currColumnName, newColumnName
                        )) || (!changeFinder.isNewColumnName && DbIdentifierHelper.compareIdentifier(
                            currColumnName, oldColumnName
                        )))
                    ) {
                        dependsChanges.add(changeNode)
                    }
                }
            }

            // Index columns are lowercased with Locale.ROOT and compared with the new name. An
            // index on "Price" and "id" matches a rename to "price".
            if ("createIndex" == changeTagName) {
                val currTableName = changeXmlTag.getAttributeValue("tableName")
                if (DbIdentifierHelper.compareIdentifier(currTableName, tableName)) {
                    val columnTags = changeXmlTag.subTags.filter { tag -> tag.localName == "column" }
                    val indexColumnNames = columnTags.map { column -> column.getAttributeValue("name")?.lowercase(Locale.ROOT) }
                    if (indexColumnNames.contains(newColumnName.lowercase(Locale.ROOT))) {
                        dependsChanges.add(changeNode)
                    }
                }
            }
        }
        dependsChanges.addAll(findRelatesFkConstraints(tableName, newColumnName, changeNodes))
        return dependsChanges
    }

    /**
     * Finds addForeignKeyConstraint changes that reference the renamed column on this table and
     * pairs each with a drop change that has the same base table and constraint name. Those names
     * are compared as exact strings, not through compareIdentifier.
     */
    private fun findRelatesFkConstraints(
        tableName: String, newColumnName: String, changeNodes: Collection<DefaultMutableTreeNode>
    ): Collection<DefaultMutableTreeNode> {
        val dropFkConstraintModels = changeNodes.mapNotNull { DropFkConstraintModel.create(it) }
        // With no drop-constraint changes no pair can form, so the scan is skipped.
        if (dropFkConstraintModels.isEmpty()) return listOf()

        val result: MutableList<DefaultMutableTreeNode> = mutableListOf()
        for (addConstraintChange in changeNodes) {
            val changeModel = addConstraintChange.userObject as? ChangeModel ?: continue
            val changeXmlTag = changeModel.xmlTag ?: continue
            if ("addForeignKeyConstraint" != changeXmlTag.localName) continue

            val keyColumn = changeXmlTag.getAttributeValue("referencedColumnNames")
            val refTableName = changeXmlTag.getAttributeValue("referencedTableName")
            if (DbIdentifierHelper.compareIdentifier(keyColumn, newColumnName) && DbIdentifierHelper.compareIdentifier(
                    refTableName, tableName
                )
            ) {
                val baseTableName = changeXmlTag.getAttributeValue("baseTableName") ?: continue
                val constraintName = changeXmlTag.getAttributeValue("constraintName") ?: continue
                val dropConstraintChange = dropFkConstraintModels.firstOrNull { dropModel ->
                    dropModel.baseTableName == baseTableName && dropModel.constraintName == constraintName
                }
                // The drop and add nodes are added together, and only when both exist; an add
                // change without a matching drop is left out.
                if (dropConstraintChange != null) {
                    result.add(dropConstraintChange.node)
                    result.add(addConstraintChange)
                }
            }
        }

        return result
    }

    /**
     * Describes one change tag to look for: the attribute that holds its table, the attribute that
     * holds its column (null means match on the table alone), and whether that column is compared
     * with the new name or the old one.
     */
    class UnnecessaryChangeFinder(
        val tagName: String,
        val tableAttrName: String = "tableName",
        val columnAttrName: String? = "columnName",
        val isNewColumnName: Boolean = true
    )

    companion object {

        /**
         * The add* rules and dropNotNullConstraint match by column name. The drop rules for
         * foreign keys, primary keys, unique constraints and indexes match any change on the same
         * table.
         */
        val UNNECESSARY_CHANGE_FINDER = listOf(
            UnnecessaryChangeFinder("addNotNullConstraint", "tableName", "columnName", true),
            UnnecessaryChangeFinder("addForeignKeyConstraint", "baseTableName", "baseColumnNames", true),
            UnnecessaryChangeFinder("addPrimaryKey", "tableName", "columnNames", true),
            UnnecessaryChangeFinder("addUniqueConstraint", "tableName", "columnNames", true),
            UnnecessaryChangeFinder("dropNotNullConstraint", "tableName", "columnName", false),
            UnnecessaryChangeFinder("dropForeignKeyConstraint", "baseTableName", null, true),
            UnnecessaryChangeFinder("dropPrimaryKey", "tableName", null, true),
            UnnecessaryChangeFinder("dropUniqueConstraint", "tableName", null, true),
            UnnecessaryChangeFinder("dropIndex", "tableName", null, true)
        )
    }
}
