// Stand-in for the IDE host: a check box table cell renderer.
package com.intellij.ui;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import java.awt.Component;

public class BooleanTableCellRenderer extends JCheckBox implements TableCellRenderer {
  public BooleanTableCellRenderer() {
    setHorizontalAlignment(SwingConstants.CENTER);
    setOpaque(true);
  }

  @Override
  public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
    setSelected(Boolean.TRUE.equals(value));
    setBackground(selected ? table.getSelectionBackground() : table.getBackground());
    return this;
  }
}
