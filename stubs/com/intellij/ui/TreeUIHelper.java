// Stand-in for the IDE host: tree UI helpers.
package com.intellij.ui;

import com.intellij.util.containers.Convertor;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class TreeUIHelper {
  private static final TreeUIHelper INSTANCE = new TreeUIHelper();

  public static TreeUIHelper getInstance() {
    return INSTANCE;
  }

  public void installTreeSpeedSearch(JTree tree, Convertor<? super TreePath, String> convertor, boolean canExpand) {
    TreeSpeedSearch.installOn(tree, canExpand, convertor::convert);
  }
}
