// Stand-in for the IDE host: a table cell editor choosing one of a fixed list of strings.
package com.intellij.jpa.jpb.model.ui.editor;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import java.util.List;

public class SelectCellEditor extends DefaultCellEditor {
  public SelectCellEditor(List<String> items) {
    super(new JComboBox<>(items.toArray(new String[0])));
  }
}
