// Stand-in for the IDE host: shows a Java type name in a table cell as its simple name followed by its package.
package com.intellij.jpa.jpb.model.ui.renderer;

import javax.swing.table.DefaultTableCellRenderer;

public class JavaTypeCellRender extends DefaultTableCellRenderer {
  @Override
  protected void setValue(Object value) {
    String name = value == null ? "" : value.toString();
    int dot = name.lastIndexOf('.');
    setText(dot < 0 ? name : name.substring(dot + 1) + " (" + name.substring(0, dot) + ")");
    setToolTipText(name.isEmpty() ? null : name);
  }
}
