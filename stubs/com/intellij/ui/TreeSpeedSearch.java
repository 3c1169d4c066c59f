// Stand-in for the IDE host: type-to-find in a tree: typed letters select the next row whose text contains them.
package com.intellij.ui;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreePath;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Locale;
import java.util.function.Function;

public final class TreeSpeedSearch {
  private final StringBuilder myTyped = new StringBuilder();
  private long myLastTyped;

  /** Searches the text the tree's renderer shows for each row. */
  public static TreeSpeedSearch installOn(JTree tree) {
    return installOn(tree, false, path -> {
      Component c = tree.getCellRenderer().getTreeCellRendererComponent(tree, path.getLastPathComponent(), false, false, true,
                                                                          tree.getRowForPath(path), false);
      if (!(c instanceof JLabel label) || label.getText() == null) return String.valueOf(path.getLastPathComponent());
      return label.getText().replaceAll("<[^>]*>", "").replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
    });
  }

  /**
   * canExpand is ignored here, so only visible rows are searched; in the IDE, canExpand true also
   * searches collapsed nodes. The typed text also shows in no popup, and it matches only as a
   * plain substring, ignoring case.
   */
  public static TreeSpeedSearch installOn(JTree tree, boolean canExpand, Function<? super TreePath, String> converter) {
    TreeSpeedSearch search = new TreeSpeedSearch();
    tree.putClientProperty("speedSearch", search);
    tree.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c) || e.isControlDown() || e.isAltDown() || e.isMetaDown()) return;
        long now = System.currentTimeMillis();
        if (now - search.myLastTyped > 1500) search.myTyped.setLength(0);
        search.myLastTyped = now;
        search.myTyped.append(c);
        String typed = search.myTyped.toString().toLowerCase(Locale.ROOT);
        int rows = tree.getRowCount();
        int start = Math.max(tree.getLeadSelectionRow(), 0);
        for (int i = 0; i < rows; i++) {
          int row = (start + i) % rows;
          String text = converter.apply(tree.getPathForRow(row));
          if (text != null && text.toLowerCase(Locale.ROOT).contains(typed)) {
            tree.setSelectionRow(row);
            tree.scrollRowToVisible(row);
            break;
          }
        }
        e.consume();
      }
    });
    return search;
  }
}
