// Stand-in for the IDE host: a table model over a list of rows whose columns are given as getters and setters.
package com.intellij.jpa.jpb.model.ui.swing

import javax.swing.table.AbstractTableModel

abstract class JpbAbstractTableModel<T>(private var rows: MutableList<T>) : AbstractTableModel() {
    private var columns: List<ColumnMetaInfo<T, *>> = emptyList()

    var data: Collection<T>
        get() = rows
        set(value) {
            rows = value.toMutableList()
            fireTableDataChanged()
        }

    abstract fun createColumnMetaInfo(): List<ColumnMetaInfo<T, *>>

    /** Builds the columns; call once the subclass is ready to answer createColumnMetaInfo. */
    fun init() {
        columns = createColumnMetaInfo()
        fireTableStructureChanged()
    }

    internal fun addRow(item: T): Int {
        rows.add(item)
        fireTableRowsInserted(rows.size - 1, rows.size - 1)
        return rows.size - 1
    }

    internal fun removeRow(index: Int) {
        rows.removeAt(index)
        fireTableRowsDeleted(index, index)
    }

    override fun getRowCount(): Int = rows.size

    override fun getColumnCount(): Int = columns.size

    override fun getColumnName(column: Int): String = columns[column].name ?: ""

    @Suppress("UNCHECKED_CAST")
    override fun getColumnClass(columnIndex: Int): Class<*> = (columns[columnIndex].type as Class<Any>).kotlin.javaObjectType

    override fun getValueAt(rowIndex: Int, columnIndex: Int): Any? = columns[columnIndex].getter(rows[rowIndex])

    override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean = columns[columnIndex] is EditableColumnMetaInfo

    override fun setValueAt(aValue: Any?, rowIndex: Int, columnIndex: Int) {
        @Suppress("UNCHECKED_CAST")
        val column = columns[columnIndex] as? EditableColumnMetaInfo<T, Any?> ?: return
        column.setter(rows[rowIndex], aValue)
        fireTableCellUpdated(rowIndex, columnIndex)
    }

    open class ColumnMetaInfo<T, V>(val name: String?, val getter: (T) -> V, val type: Class<out V>)

    open class EditableColumnMetaInfo<T, V>(name: String?, getter: (T) -> V, val setter: (T, V) -> Unit, type: Class<out V>) :
        ColumnMetaInfo<T, V>(name, getter, type)
}
