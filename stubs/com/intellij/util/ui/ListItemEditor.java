// Stand-in for the IDE host: how a list editor copies, names and checks its items.
package com.intellij.util.ui;

public interface ListItemEditor<T> {
  Class<? extends T> getItemClass();

  T clone(T item, boolean forInPlaceEditing);

  boolean isEmpty(T item);

  String getName(T item);
}
