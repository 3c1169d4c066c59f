// Stand-in for the IDE host: a table model of a list of items, one column per ColumnInfo.
package com.intellij.util.ui;

import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.List;

/**
 * Only ItemRemovable is implemented here, whereas the IntelliJ ListTableModel implements
 * EditableModel, so adding and exchanging rows through that interface are not available.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class ListTableModel<Item> extends AbstractTableModel implements ItemRemovable {
  private final ColumnInfo[] myColumns;
  private List<Item> myItems;

  public ListTableModel(ColumnInfo... columns) {
    this(columns, new ArrayList<>());
  }

  public ListTableModel(ColumnInfo[] columns, List<Item> items) {
    myColumns = columns;
    myItems = items;
  }

  public ColumnInfo[] getColumnInfos() {
    return myColumns;
  }

  public List<Item> getItems() {
    return myItems;
  }

  public void setItems(List<Item> items) {
    myItems = new ArrayList<>(items);
    fireTableDataChanged();
  }

  public Item getItem(int row) {
    return myItems.get(row);
  }

  public void addRow(Item item) {
    myItems.add(item);
    fireTableRowsInserted(myItems.size() - 1, myItems.size() - 1);
  }

  @Override
  public void removeRow(int idx) {
    myItems.remove(idx);
    fireTableRowsDeleted(idx, idx);
  }

  @Override
  public int getRowCount() {
    return myItems.size();
  }

  @Override
  public int getColumnCount() {
    return myColumns.length;
  }

  @Override
  public String getColumnName(int column) {
    return myColumns[column].getName();
  }

  @Override
  public Class<?> getColumnClass(int column) {
    Class<?> type = myColumns[column].getColumnClass();
    return type == boolean.class ? Boolean.class : type;
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return myColumns[column].isCellEditable(myItems.get(row));
  }

  @Override
  public Object getValueAt(int row, int column) {
    return myColumns[column].valueOf(myItems.get(row));
  }

  @Override
  public void setValueAt(Object value, int row, int column) {
    myColumns[column].setValue(myItems.get(row), value);
    fireTableCellUpdated(row, column);
  }
}
