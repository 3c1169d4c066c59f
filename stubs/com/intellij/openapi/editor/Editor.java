// Stand-in for the IDE host: a text editor over a document.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

public interface Editor {
  Document getDocument();

  Project getProject();

  VirtualFile getVirtualFile();

  CaretModel getCaretModel();

  boolean isViewer();

  JComponent getComponent();

  JComponent getContentComponent();
}
