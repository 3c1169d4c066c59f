// Stand-in for the IDE host: tree selection and expansion helpers.
package com.intellij.util.ui.tree;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import java.awt.event.ActionEvent;

public final class TreeUtil {
  public static void selectNode(JTree tree, TreeNode node) {
    // The model must be a DefaultTreeModel here or this cast throws ClassCastException, whereas
    // the IntelliJ helper builds the path from the node's parents without that cast.
    TreePath path = new TreePath(((DefaultTreeModel)tree.getModel()).getPathToRoot(node));
    tree.setSelectionPath(path);
    tree.scrollPathToVisible(path);
  }

  public static void selectInTree(DefaultMutableTreeNode node, boolean requestFocus, JTree tree) {
    selectNode(tree, node);
    if (requestFocus) tree.requestFocusInWindow();
  }

  public static void selectFirstNode(JTree tree) {
    if (tree.getRowCount() > 0) tree.setSelectionRow(0);
  }

  public static void expandAll(JTree tree) {
    for (int row = 0; row < tree.getRowCount(); row++) tree.expandRow(row);
  }

  /** Expands the nodes down to the given depth below the root. */
  public static void expand(JTree tree, int levels) {
    for (int row = 0; row < tree.getRowCount(); row++) {
      if (tree.getPathForRow(row).getPathCount() <= levels) tree.expandRow(row);
    }
  }

  /** Collapses every node deeper than the given level below the root. */
  public static void collapseAll(JTree tree, int keepSelectionLevel) {
    for (int row = tree.getRowCount() - 1; row >= 0; row--) {
      if (tree.getPathForRow(row).getPathCount() > keepSelectionLevel) tree.collapseRow(row);
    }
  }

  /** Binds Ctrl+Plus / Ctrl+Minus to expand all / collapse all. */
  public static void installActions(JTree tree) {
    bind(tree, "ctrl ADD", "expandAll", () -> expandAll(tree));
    bind(tree, "ctrl SUBTRACT", "collapseAll", () -> collapseAll(tree, 1));
  }

  private static void bind(JTree tree, String keyStroke, String key, Runnable runnable) {
    tree.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(keyStroke), key);
    tree.getActionMap().put(key, new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        runnable.run();
      }
    });
  }
}
