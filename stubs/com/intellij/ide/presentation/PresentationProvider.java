// Stand-in for the IDE host: gives the name and icon of an object.
package com.intellij.ide.presentation;

import javax.swing.Icon;

public abstract class PresentationProvider<T> {
  public String getName(T t) {
    return null;
  }

  public Icon getIcon(T t) {
    return null;
  }
}
