// Stand-in for the IDE host: a tree node with a check box state.
package com.intellij.ui;

import javax.swing.tree.DefaultMutableTreeNode;

public class CheckedTreeNode extends DefaultMutableTreeNode {
  private boolean myChecked = true;

  public CheckedTreeNode() {
  }

  public CheckedTreeNode(Object userObject) {
    super(userObject);
  }

  public boolean isChecked() {
    return myChecked;
  }

  public void setChecked(boolean checked) {
    myChecked = checked;
  }
}
