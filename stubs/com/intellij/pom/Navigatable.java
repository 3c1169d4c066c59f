// Stand-in for the IDE host: something that can be shown in the editor.
package com.intellij.pom;

public interface Navigatable {
  void navigate(boolean requestFocus);

  default boolean canNavigate() {
    return true;
  }
}
