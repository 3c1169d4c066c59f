// Stand-in for the IDE host: describes one node of a tree view.
package com.intellij.ide.util.treeView;

public abstract class NodeDescriptor<E> {
  public abstract E getElement();
}
