// Stand-in for the IDE host: an editor tab for a file.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

public interface FileEditor {
  VirtualFile getFile();

  JComponent getComponent();
}
