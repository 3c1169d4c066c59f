// Stand-in for the IDE host: a table cell editor choosing among the constants of the edited enum value.
package com.intellij.util.ui.table;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import java.awt.Component;

public final class ComboBoxTableCellEditor extends DefaultCellEditor {
  public static final ComboBoxTableCellEditor INSTANCE = new ComboBoxTableCellEditor();

  private ComboBoxTableCellEditor() {
    super(new JComboBox<>());
  }

  @Override
  @SuppressWarnings("unchecked")
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    JComboBox<Object> comboBox = (JComboBox<Object>)getComponent();
    Object[] values = value instanceof Enum<?> e ? e.getDeclaringClass().getEnumConstants() : new Object[]{value};
    comboBox.setModel(new DefaultComboBoxModel<>(values));
    comboBox.setSelectedItem(value);
    return comboBox;
  }
}
