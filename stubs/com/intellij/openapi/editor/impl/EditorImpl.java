// Stand-in for the IDE host: an editor shown as a Swing text area on the document's text.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import java.awt.Font;

public class EditorImpl implements EditorEx {
  private final DocumentImpl document;
  private final Project project;
  private final VirtualFile file;
  private final boolean viewer;
  private final JTextArea textArea;
  private final JScrollPane scrollPane;

  public EditorImpl(Document document, Project project, VirtualFile file, boolean viewer) {
    this.document = (DocumentImpl) document;
    this.project = project;
    this.file = file;
    this.viewer = viewer;
    textArea = new JTextArea(this.document.getSwingDocument());
    textArea.setEditable(!viewer);
    textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
    scrollPane = new JScrollPane(textArea);
  }

  @Override
  public Document getDocument() {
    return document;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public VirtualFile getVirtualFile() {
    // This gives the file passed in, which is null for editors from EditorFactory here, while the
    // IDE finds the file of the document.
    return file;
  }

  @Override
  public CaretModel getCaretModel() {
    // A new caret model is made on each call, while the IDE keeps one per editor.
    return new CaretModel() {
      @Override
      public int getOffset() {
        return textArea.getCaretPosition();
      }

      @Override
      public void moveToOffset(int offset) {
        textArea.setCaretPosition(offset);
      }
    };
  }

  @Override
  public boolean isViewer() {
    return viewer;
  }

  @Override
  public JComponent getComponent() {
    return scrollPane;
  }

  @Override
  public JComponent getContentComponent() {
    return textArea;
  }

  @Override
  public void setVerticalScrollbarVisible(boolean visible) {
    scrollPane.setVerticalScrollBarPolicy(visible ? ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS : ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
  }

  @Override
  public void setHorizontalScrollbarVisible(boolean visible) {
    scrollPane.setHorizontalScrollBarPolicy(visible ? ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS : ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
  }

  @Override
  public boolean isVerticalScrollbarVisible() {
    return scrollPane.getVerticalScrollBarPolicy() != ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER;
  }

  @Override
  public boolean isHorizontalScrollbarVisible() {
    return scrollPane.getHorizontalScrollBarPolicy() != ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
  }
}
