// Stand-in for the IDE host: table helpers.
package com.intellij.ui;

import javax.swing.JTable;

public final class TableUtil {
  /** Selects the cell, scrolls to it and starts editing it. */
  public static boolean editCellAt(JTable table, int row, int column) {
    table.changeSelection(row, column, false, false);
    table.scrollRectToVisible(table.getCellRect(row, column, true));
    boolean editing = table.editCellAt(row, column);
    if (editing && table.getEditorComponent() != null) table.getEditorComponent().requestFocusInWindow();
    return editing;
  }
}
