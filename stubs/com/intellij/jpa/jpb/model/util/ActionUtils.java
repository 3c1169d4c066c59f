// Stand-in for the IDE host: structure view helpers.
package com.intellij.jpa.jpb.model.util;

import com.intellij.ide.util.treeView.NodeDescriptor;

public final class ActionUtils {
  /** The node's element when it is of the given type. */
  public static <T> T findStructureNodeLogicalModelByType(NodeDescriptor<?> node, Class<T> type) {
    Object element = node.getElement();
    return type.isInstance(element) ? type.cast(element) : null;
  }
}
