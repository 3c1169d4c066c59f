// Stand-in for the IDE host: a table with an empty text and a visible row count.
package com.intellij.ui.table;

import com.intellij.util.ui.ComponentWithEmptyText;
import com.intellij.util.ui.StatusText;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;
import java.awt.Dimension;
import java.awt.Graphics;

public class JBTable extends javax.swing.JTable implements ComponentWithEmptyText {
  private final StatusText myEmptyText = new StatusText();
  private int myVisibleRowCount = 4;

  public JBTable() {
  }

  public JBTable(TableModel model) {
    super(model);
  }

  public static TableCellEditor createBooleanEditor() {
    JCheckBox checkBox = new JCheckBox();
    checkBox.setHorizontalAlignment(SwingConstants.CENTER);
    return new DefaultCellEditor(checkBox);
  }

  @Override
  public StatusText getEmptyText() {
    return myEmptyText;
  }

  public int getVisibleRowCount() {
    return myVisibleRowCount;
  }

  public void setVisibleRowCount(int count) {
    myVisibleRowCount = count;
    revalidate();
  }

  @Override
  public Dimension getPreferredScrollableViewportSize() {
    return new Dimension(getPreferredSize().width, getRowHeight() * myVisibleRowCount);
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (getRowCount() == 0) myEmptyText.paint(this, g);
  }
}
