// Stand-in for the IDE host: the item type of grouped combo boxes.
package com.intellij.jpa.jpb.model.ui.entity;

public final class SGroupCombo {
  private SGroupCombo() {
  }

  public static class ListItem<T> {
    private final T value;

    public ListItem(T value) {
      this.value = value;
    }

    public T getValue() {
      return value;
    }
  }
}
