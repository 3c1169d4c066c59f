// Stand-in for the IDE host: a tree of CheckedTreeNode rows with check boxes; clicking a box (or Space) toggles the node and its subtree.
package com.intellij.ui;

import com.intellij.ui.treeStructure.Tree;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * A click or Space pushes the new state down to every descendant, and the renderer ignores its
 * partial-status flag, so no box shows the partial mark the IDE can give a parent with mixed
 * children.
 */
public class CheckboxTree extends Tree {
  public CheckboxTree(CheckboxTreeCellRenderer cellRenderer, CheckedTreeNode root) {
    super(new DefaultTreeModel(root));
    setCellRenderer(cellRenderer);
    setRootVisible(false);
    setShowsRootHandles(true);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        int row = getRowForLocation(e.getX(), e.getY());
        if (row < 0) return;
        Rectangle bounds = getRowBounds(row);
        if (e.getX() < bounds.x + cellRenderer.myCheckbox.getPreferredSize().width &&
            getPathForRow(row).getLastPathComponent() instanceof CheckedTreeNode node) {
          toggle(node);
          e.consume();
        }
      }
    });
    getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke("SPACE"), "toggleCheck");
    getActionMap().put("toggleCheck", new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        TreePath[] paths = getSelectionPaths();
        if (paths == null) return;
        for (TreePath path : paths) {
          if (path.getLastPathComponent() instanceof CheckedTreeNode node) toggle(node);
        }
      }
    });
    installSpeedSearch();
  }

  protected void installSpeedSearch() {
    TreeSpeedSearch.installOn(this);
  }

  protected void onNodeStateChanged(CheckedTreeNode node) {
  }

  private void toggle(CheckedTreeNode node) {
    setNodeState(node, !node.isChecked());
    repaint();
  }

  private void setNodeState(CheckedTreeNode node, boolean checked) {
    if (node.isChecked() != checked) {
      node.setChecked(checked);
      onNodeStateChanged(node);
    }
    for (Enumeration<?> children = node.children(); children.hasMoreElements(); ) {
      if (children.nextElement() instanceof CheckedTreeNode child) setNodeState(child, checked);
    }
  }

  /** Renders a check box before the text of a CheckedTreeNode. */
  public static class CheckboxTreeCellRenderer extends JPanel implements TreeCellRenderer {
    private final JCheckBox myCheckbox = new JCheckBox();
    private final ColoredTreeCellRenderer myTextRenderer = new ColoredTreeCellRenderer() {
      @Override
      public void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                        boolean hasFocus) {
      }
    };

    public CheckboxTreeCellRenderer(boolean opaque, boolean usePartialStatusForParentNodes) {
      super(new BorderLayout());
      setOpaque(opaque);
      myCheckbox.setOpaque(false);
      add(myCheckbox, BorderLayout.WEST);
      add(myTextRenderer, BorderLayout.CENTER);
    }

    @Override
    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                                                        int row, boolean hasFocus) {
      myTextRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      myCheckbox.setVisible(value instanceof CheckedTreeNode);
      if (value instanceof CheckedTreeNode node) myCheckbox.setSelected(node.isChecked());
      setBackground(tree.getBackground());
      customizeRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
      return this;
    }

    public void customizeRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    }

    public ColoredTreeCellRenderer getTextRenderer() {
      return myTextRenderer;
    }
  }
}
