// Stand-in for the IDE host: describes one node of a tree view.
package com.intellij.ide.util.treeView;

public abstract class NodeDescriptor<E> {
  private final NodeDescriptor<?> parentDescriptor;

  protected NodeDescriptor(NodeDescriptor<?> parentDescriptor) {
    this.parentDescriptor = parentDescriptor;
  }

  public final NodeDescriptor<?> getParentDescriptor() {
    return parentDescriptor;
  }

  public abstract E getElement();
}
