/*
 * Shows a table that edits one changeset template per object quoting strategy, held in fixed row
 * objects that are changed in place. loadFromState overwrites the rows from the project's
 * migration config and refreshes the table. Cell edits write straight into the rows and notify
 * registered listeners. saveToState writes the non-default rows back as new objects. TriState maps
 * the nullable Boolean flags to combo box items and back.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.liquibase.core.LiquibaseCreator.ObjectQuotingStrategy
import com.intellij.liquibase.orm.config.ChangesetTemplateConfig
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.openapi.project.Project
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.components.JBScrollPane
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.DefaultCellEditor
import javax.swing.JComboBox
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.table.AbstractTableModel

/**
 * The changeset attributes to write for each object quoting strategy: failOnError and runOnChange
 * (unset, true or false) and whether a precondition is added. One row per strategy.
 */
class LiquibaseChangesetTemplatesPanel(val project: Project) : JPanel(BorderLayout()) {

    /**
     * One row per ObjectQuotingStrategy entry, in enum order. The list itself never changes; only
     * the rows' fields do.
     */
    private val rows = ObjectQuotingStrategy.entries.map { ChangesetTemplateConfig(it.name) }
    private val listeners = mutableListOf<ActionListener>()

    private val tableModel = object : AbstractTableModel() {
        override fun getRowCount() = rows.size

        override fun getColumnCount() = COLUMN_NAMES.size

        override fun getColumnName(column: Int) = COLUMN_NAMES[column]

        // A Boolean class makes JTable draw and edit column 3 as a checkbox. Other columns use
        // toString, so TriState shows as "", "true" or "false".
        override fun getColumnClass(column: Int): Class<*> = if (column == 3) java.lang.Boolean::class.java else Any::class.java

        // Column 0, the strategy name, is the row's key and stays read-only.
        override fun isCellEditable(rowIndex: Int, columnIndex: Int) = columnIndex > 0

        override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? {
            val row = rows[rowIndex]
            return when (columnIndex) {
                0 -> row.name
                1 -> TriState.of(row.failOnError)
                2 -> TriState.of(row.runOnChange)
                else -> row.createPrecondition
            }
        }

        override fun setValueAt(value: Any?, rowIndex: Int, columnIndex: Int) {
            val row = rows[rowIndex]
            when (columnIndex) {
                // The casts rely on the combo box editor handing back the selected TriState item.
                1 -> row.failOnError = (value as TriState).value
                2 -> row.runOnChange = (value as TriState).value
                3 -> row.createPrecondition = value as Boolean
            }
            // Fires after every cell edit, with the panel as source and command "edit", so owners
            // can mark the settings as modified.
            listeners.forEach { it.actionPerformed(ActionEvent(this@LiquibaseChangesetTemplatesPanel, ActionEvent.ACTION_PERFORMED, "edit")) }
        }
    }

    init {
        border = IdeBorderFactory.createTitledBorder("Changeset templates", false, JBUI.insetsTop(JBUI.scale(4)))
        val table = JTable(tableModel)
        // One editor instance serves both flag columns.
        val triStateEditor = DefaultCellEditor(JComboBox(TriState.entries.toTypedArray()))
        table.columnModel.getColumn(1).cellEditor = triStateEditor
        table.columnModel.getColumn(2).cellEditor = triStateEditor
        // The viewport is exactly tall enough for every row, e.g. 16-pixel rows and three rows
        // would give 48.
        table.preferredScrollableViewportSize = JBUI.size(400, table.rowHeight * rows.size)
        add(JBScrollPane(table), BorderLayout.CENTER)
    }

    fun addActionListener(listener: ActionListener) {
        listeners.add(listener)
    }

    fun loadFromState() {
        val stored = DatabaseMigrationConfig.getInstance(project).state.liquibaseChangesetTemplates
        rows.forEach { row ->
            row.copyFrom(stored.firstOrNull { it.name == row.name } ?: ChangesetTemplateConfig(row.name))
        }
        tableModel.fireTableDataChanged()
    }

    /**
     * Only rows that set something are stored.
     */
    fun saveToState() {
        // A row equal to a fresh config of the same name sets nothing and is dropped. The kept
        // rows are stored as new objects, so later table edits do not reach the stored state until
        // the next save.
        DatabaseMigrationConfig.getInstance(project).state.liquibaseChangesetTemplates = rows
            .filter { it != ChangesetTemplateConfig(it.name) }
            .map { ChangesetTemplateConfig(it) }
            .toMutableList()
    }

    private enum class TriState(val value: Boolean?, private val text: String) {
        UNSET(null, ""), TRUE(true, "true"), FALSE(false, "false");

        override fun toString() = text

        companion object {
            /**
             * Every Boolean? value (null, true, false) has exactly one entry, so first always
             * finds a match.
             */
            fun of(value: Boolean?) = entries.first { it.value == value }
        }
    }

    companion object {
        private val COLUMN_NAMES = arrayOf("Object quoting strategy", "failOnError", "runOnChange", "Precondition")
    }
}
