// Stand-in for the IDE host: a node of the logical structure view that holds elements.
package com.intellij.ide.structureView.logical.model;

import java.util.List;

public interface LogicalContainer<T> {
  List<T> getElements();
}
