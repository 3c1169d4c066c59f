// Stand-in for the IDE host: editor settings beyond Editor.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;

public interface EditorEx extends Editor {
  boolean isVerticalScrollbarVisible();

  void setVerticalScrollbarVisible(boolean visible);

  boolean isHorizontalScrollbarVisible();

  void setHorizontalScrollbarVisible(boolean visible);
}
