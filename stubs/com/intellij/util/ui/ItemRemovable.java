// Stand-in for the IDE host: a model whose rows can be removed.
package com.intellij.util.ui;

public interface ItemRemovable {
  void removeRow(int idx);
}
