// Stand-in for the IDE host: a model whose rows can be added, removed and moved.
package com.intellij.util.ui;

public interface EditableModel extends ItemRemovable {
  void addRow();

  void exchangeRows(int oldIndex, int newIndex);

  boolean canExchangeRows(int oldIndex, int newIndex);
}
