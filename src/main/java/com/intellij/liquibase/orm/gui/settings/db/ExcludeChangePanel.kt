/*
 * Swing panel that shows a label above an editable two-column table of change identifiers, each a
 * tag name and an id name, to exclude from diff generation. init loads copies of the project's
 * stored excludeChanges into the table. getValues hands back the table's current rows. isModified
 * compares those rows with the stored list, ignoring their order. The first column is edited with
 * a drop-down of change type names sorted alphabetically.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.jpa.jpb.model.ui.component.EditableTable
import com.intellij.jpa.jpb.model.ui.editor.SelectCellEditor
import com.intellij.jpa.jpb.model.ui.swing.JpbAbstractTableModel
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle.message
import com.intellij.liquibase.orm.config.LiquibaseChangeIdentifier
import com.intellij.liquibase.orm.config.LiquibaseChangesConfig
import com.intellij.openapi.project.Project
import com.intellij.ui.TableUtil
import com.intellij.ui.components.JBLabel

import java.awt.BorderLayout

import javax.swing.JPanel

class ExcludeChangePanel(val project: Project) : JPanel(BorderLayout(0, 8)) {

    /**
     * Table of exclusions: shows a message when it has no rows, and new rows start blank.
     */
    class ExcludeTable : EditableTable<LiquibaseChangeIdentifier>(false) {
        init {
            emptyText.appendText(message("no.exclude.changes"))
        }

        override fun addNewValue(): Int {
            // After the base class adds the row, the editor opens on its first cell so the user
            // picks a change type straight away.
            val rowIdx = super.addNewValue()
            TableUtil.editCellAt(this, rowIdx, 0)
            setColumnSelectionInterval(0, 0)
            return rowIdx
        }

        override fun newValue(rowIdx: Int): LiquibaseChangeIdentifier {
            // Both fields start empty until the user fills them in.
            return LiquibaseChangeIdentifier("", "")
        }

        /**
         * Column order matters: index 0 must stay tagName, because the panel's init block attaches
         * the change-type drop-down to column 0.
         */
        override fun createColumnMetaInfo(): List<JpbAbstractTableModel.ColumnMetaInfo<LiquibaseChangeIdentifier, *>> {
            return listOf(
                JpbAbstractTableModel.EditableColumnMetaInfo(
                    message("column.name.tag.name"),
                    LiquibaseChangeIdentifier::tagName,
                    LiquibaseChangeIdentifier::tagName.setter,
                    String::class.java
                ),
                JpbAbstractTableModel.EditableColumnMetaInfo(
                    message("column.name.table.column.constraint.index.name"),
                    LiquibaseChangeIdentifier::idName,
                    LiquibaseChangeIdentifier::idName.setter,
                    String::class.java
                )
            )
        }
    }

    private val table = ExcludeTable()

    init {
        add(
            JBLabel(message("exclude.from.liquibase.diff.generation")),
            BorderLayout.NORTH
        )
        add(table.createTableDecoratorPanel(), BorderLayout.CENTER)

        // Only the tag-name column gets the fixed drop-down; the id-name column keeps its default
        // editor.
        table.columnModel
            .getColumn(0)
            .cellEditor = SelectCellEditor(
            listOf(
                "addAutoIncrement",
                "addColumn",
                "addDefaultValue",
                "addNotNullConstraint",
                "addForeignKeyConstraint",
                "dropColumn",
                "dropSequence",
                "dropNotNullConstraint",
                "modifyDataType",
                "dropForeignKeyConstraint",
                "createIndex",
                "dropIndex",
                "addPrimaryKey",
                "dropPrimaryKey",
                "createSequence",
                "createTable",
                "dropTable",
                "addUniqueConstraint",
                "dropUniqueConstraint"
            ).sorted()
        )
    }

    /**
     * Returns the table's current rows, unsaved edits included.
     */
    fun getValues(): List<LiquibaseChangeIdentifier> {
        return table.values
    }

    fun isModified(): Boolean {
        // Both sides are turned into sets, so reordering rows alone does not count as a change.
        val tableChanges = table.values.toSet()
        val storedChanges = LiquibaseChangesConfig.getInstance(project).excludeChanges.toSet()
        return tableChanges != storedChanges
    }

    /**
     * Fills the table from the project's stored exclusions.
     */
    fun init() {
        // The table edits copies, not the stored identifiers themselves
        table.setData(LiquibaseChangesConfig.getInstance(project).excludeChanges
            .map { LiquibaseChangeIdentifier(it.tagName, it.idName) })
    }
}
