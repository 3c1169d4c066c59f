// Stand-in for the IDE host: structure view helpers.
package com.intellij.jpa.jpb.model.util;

import com.intellij.ide.util.treeView.NodeDescriptor;

public final class ActionUtils {
  /** The element of the node, or of the nearest node above it, that is of the given type. */
  public static <T> T findStructureNodeLogicalModelByType(NodeDescriptor<?> node, Class<T> type) {
    for (NodeDescriptor<?> n = node; n != null; n = n.getParentDescriptor()) {
      if (type.isInstance(n.getElement())) return type.cast(n.getElement());
    }
    return null;
  }
}
