// Stand-in for the IDE host: a read-only editor showing generated text as a file of a given extension.
package com.intellij.jpa.jpb.model.ui.editor;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;

import javax.swing.JComponent;

public final class PreviewTextEditor {
  private final Editor editor;
  private final TextEditor textEditor;

  private PreviewTextEditor(Project project, String fileExt) {
    VirtualFile file = new LightVirtualFile("preview." + fileExt, "");
    editor = EditorFactory.getInstance().createViewer(EditorFactory.getInstance().createDocument(""), project);
    textEditor = new TextEditor() {
      @Override
      public Editor getEditor() {
        return editor;
      }

      @Override
      public VirtualFile getFile() {
        return file;
      }

      @Override
      public JComponent getComponent() {
        return editor.getComponent();
      }
    };
  }

  public static PreviewTextEditor create(Project project, String fileExt) {
    return new PreviewTextEditor(project, fileExt);
  }

  public TextEditor getTextEditor() {
    return textEditor;
  }

  public String getText() {
    return editor.getDocument().getText();
  }

  public void setText(String text) {
    editor.getDocument().setText(text == null ? "" : text);
  }

  public JComponent getComponent() {
    return editor.getComponent();
  }

  public void dispose() {
    EditorFactory.getInstance().releaseEditor(editor);
  }
}
