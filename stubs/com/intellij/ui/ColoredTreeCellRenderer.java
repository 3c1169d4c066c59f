// Stand-in for the IDE host: a tree cell renderer of styled text fragments.
package com.intellij.ui;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeCellRenderer;
import java.awt.Component;

public abstract class ColoredTreeCellRenderer extends SimpleColoredComponent implements TreeCellRenderer {
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                                boolean hasFocus) {
    clear();
    setFont(tree.getFont());
    setBackground(selected ? UIManager.getColor("Tree.selectionBackground") : tree.getBackground());
    setForeground(selected ? UIManager.getColor("Tree.selectionForeground") : tree.getForeground());
    customizeCellRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
    return this;
  }

  public abstract void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                             boolean hasFocus);
}
