// Stand-in for the IDE host: a table cell editor choosing among items fetched each time editing starts.
package com.intellij.jpa.jpb.model.ui.component;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import java.awt.Component;
import java.util.Collection;
import java.util.function.Supplier;

public class ComboBoxEditor extends DefaultCellEditor {
  private final Supplier<? extends Collection<?>> items;

  public ComboBoxEditor(Supplier<? extends Collection<?>> items) {
    super(new JComboBox<>());
    this.items = items;
  }

  @Override
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    @SuppressWarnings("unchecked")
    JComboBox<Object> comboBox = (JComboBox<Object>)getComponent();
    comboBox.setModel(new DefaultComboBoxModel<>(items.get().toArray()));
    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
  }
}
