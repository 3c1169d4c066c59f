// Stand-in for the IDE host: a component with an empty text.
package com.intellij.util.ui;

public interface ComponentWithEmptyText {
  StatusText getEmptyText();
}
