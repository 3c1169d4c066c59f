// Stand-in for the IDE host: a table of editable rows with add and remove buttons.
package com.intellij.jpa.jpb.model.ui.component

import com.intellij.jpa.jpb.model.ui.swing.JpbAbstractTableModel
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.table.JBTable
import javax.swing.JComponent

abstract class EditableTable<T>(private val upDownActions: Boolean) : JBTable() {
    private val tableModel = object : JpbAbstractTableModel<T>(mutableListOf()) {
        override fun createColumnMetaInfo(): List<ColumnMetaInfo<T, *>> = this@EditableTable.createColumnMetaInfo()
    }

    init {
        tableModel.init()
        model = tableModel
    }

    abstract fun newValue(rowIdx: Int): T

    abstract fun createColumnMetaInfo(): List<JpbAbstractTableModel.ColumnMetaInfo<T, *>>

    /** Appends the row made by newValue and returns its index. */
    open fun addNewValue(): Int = tableModel.addRow(newValue(rowCount))

    val values: List<T>
        get() = tableModel.data.toList()

    fun setData(data: List<T>) {
        tableModel.data = data
    }

    fun createTableDecoratorPanel(): JComponent {
        val decorator = ToolbarDecorator.createDecorator(this)
            .setAddAction { addNewValue() }
            .setRemoveAction {
                cellEditor?.stopCellEditing()
                selectedRows.sortedDescending().forEach { tableModel.removeRow(it) }
            }
        if (!upDownActions) decorator.disableUpDownActions()
        return decorator.createPanel()
    }
}
