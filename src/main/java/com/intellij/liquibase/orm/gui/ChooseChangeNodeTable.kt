/*
 * Shows ChangeNodeInfo rows in a single-selection table with two columns: the change's presentable
 * text and an editable check box. Toggling the box writes straight into the row's isSelected flag,
 * which callers read back from the list model later.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import javax.swing.JTable
import javax.swing.ListSelectionModel

class ChooseChangeNodeTable : TableView<ChangeNodeInfo>() {

  init {
    this.setModelAndUpdateColumns(
      ListTableModel(*arrayOf(ChangeNameColumnInfo(), SelectedColumnInfo()))
    )

    setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
    autoResizeMode = AUTO_RESIZE_LAST_COLUMN
    preferredScrollableViewportSize = JBUI.size(200, -1)
    visibleRowCount = 7
    // The row height is scaled by JBUI to match the current screen scaling.
    rowHeight = JBUI.scale(32)
  }

  class ChangeNameColumnInfo :
      ColumnInfo<ChangeNodeInfo, String>(LiquibaseResourceBundle.message("unnecessary.changes.columns.change")) {
    override fun valueOf(dataItem: ChangeNodeInfo?) = dataItem?.presentableText
  }

  class SelectedColumnInfo : ColumnInfo<ChangeNodeInfo, Boolean>("") {
    override fun valueOf(dataItem: ChangeNodeInfo?) = dataItem?.isSelected

    override fun isCellEditable(dataItem: ChangeNodeInfo?) = true

    /**
     * A null value from the editor counts as unticked rather than leaving the flag unchanged.
     */
    override fun setValue(dataItem: ChangeNodeInfo?, selected: Boolean?) {
      dataItem?.isSelected = selected ?: false
    }

    /**
     * Reporting Boolean as the column class makes the table draw and edit these cells as check
     * boxes.
     */
    override fun getColumnClass() = Boolean::class.java

    override fun getWidth(table: JTable?) = 30
  }

}
