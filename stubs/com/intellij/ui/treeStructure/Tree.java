// Stand-in for the IDE host: a tree; a right click selects the row under the mouse.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class Tree extends JTree {
  public Tree() {
    this(new DefaultTreeModel(new DefaultMutableTreeNode()));
  }

  public Tree(TreeModel model) {
    super(model);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        if (!SwingUtilities.isRightMouseButton(e)) return;
        TreePath path = getClosestPathForLocation(e.getX(), e.getY());
        if (path != null && !isPathSelected(path)) setSelectionPath(path);
      }
    });
  }

  /** Type-to-find is left to the speed search when one is installed. */
  @Override
  public TreePath getNextMatch(String prefix, int startingRow, Position.Bias bias) {
    return getClientProperty("speedSearch") != null ? null : super.getNextMatch(prefix, startingRow, bias);
  }
}
