// Stand-in for the IDE host: makes documents and editors.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;

public class EditorFactory {
  private static final EditorFactory INSTANCE = new EditorFactory();

  public static EditorFactory getInstance() {
    return INSTANCE;
  }

  public Document createDocument(CharSequence text) {
    return new DocumentImpl(text);
  }

  public Editor createEditor(Document document, Project project) {
    return new EditorImpl(document, project, null, false);
  }

  public Editor createViewer(Document document, Project project) {
    return new EditorImpl(document, project, null, true);
  }

  /**
   * The body is empty here, while the IDE disposes the editor and reports editors that were never
   * released.
   */
  public void releaseEditor(Editor editor) {
  }
}
