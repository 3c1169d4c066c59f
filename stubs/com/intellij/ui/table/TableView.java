// Stand-in for the IDE host: a table over a ListTableModel whose ColumnInfos give the widths, renderers and editors.
package com.intellij.ui.table;

import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class TableView<Item> extends JBTable {
  public TableView() {
    this(new ListTableModel<>());
  }

  public TableView(ListTableModel<Item> model) {
    super(model);
    updateColumnSizes();
  }

  @SuppressWarnings("unchecked")
  public ListTableModel<Item> getListTableModel() {
    return (ListTableModel<Item>)getModel();
  }

  public void setModelAndUpdateColumns(ListTableModel<Item> model) {
    setModel(model);
    updateColumnSizes();
  }

  private void updateColumnSizes() {
    ColumnInfo<?, ?>[] columns = getListTableModel().getColumnInfos();
    for (int i = 0; i < columns.length && i < getColumnModel().getColumnCount(); i++) {
      TableColumn column = getColumnModel().getColumn(i);
      int width = columns[i].getWidth(this);
      String preferred = columns[i].getPreferredStringValue();
      if (width > 0) {
        column.setPreferredWidth(width);
        column.setMinWidth(width);
        column.setMaxWidth(width);
      }
      else if (preferred != null) {
        column.setPreferredWidth(getFontMetrics(getFont()).stringWidth(preferred) + 10);
      }
    }
  }

  @Override
  @SuppressWarnings({"rawtypes", "unchecked"})
  public TableCellRenderer getCellRenderer(int row, int column) {
    ColumnInfo info = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)];
    TableCellRenderer renderer = info.getRenderer(getListTableModel().getItem(convertRowIndexToModel(row)));
    return renderer != null ? renderer : super.getCellRenderer(row, column);
  }

  @Override
  @SuppressWarnings({"rawtypes", "unchecked"})
  public TableCellEditor getCellEditor(int row, int column) {
    ColumnInfo info = getListTableModel().getColumnInfos()[convertColumnIndexToModel(column)];
    TableCellEditor editor = info.getEditor(getListTableModel().getItem(convertRowIndexToModel(row)));
    return editor != null ? editor : super.getCellEditor(row, column);
  }
}
