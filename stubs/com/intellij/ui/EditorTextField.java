// Stand-in for the IDE host: a panel holding an editor over a document.
package com.intellij.ui;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;

import javax.swing.JPanel;
import java.awt.BorderLayout;

public class EditorTextField extends JPanel {
  private final Editor myEditor;

  /**
   * fileType and oneLineMode are ignored, so this never gives a one-line editor, unlike the IDE
   * field in one-line mode.
   */
  public EditorTextField(Document document, Project project, FileType fileType, boolean isViewer, boolean oneLineMode) {
    super(new BorderLayout());
    EditorFactory factory = EditorFactory.getInstance();
    myEditor = isViewer ? factory.createViewer(document, project) : factory.createEditor(document, project);
    add(myEditor.getComponent(), BorderLayout.CENTER);
  }

  public void addSettingsProvider(EditorSettingsProvider provider) {
    if (myEditor instanceof EditorEx editorEx) provider.customizeSettings(editorEx);
  }
}
