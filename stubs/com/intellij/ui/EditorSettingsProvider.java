// Stand-in for the IDE host: customises the editor of an editor text field.
package com.intellij.ui;

import com.intellij.openapi.editor.ex.EditorEx;

@FunctionalInterface
public interface EditorSettingsProvider {
  void customizeSettings(EditorEx editor);
}
