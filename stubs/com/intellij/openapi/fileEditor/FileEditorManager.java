// Stand-in for the IDE host: the files open in a project's editor area; the host window shows them.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class FileEditorManager {
  private final Project project;
  private final Map<VirtualFile, TextEditor> open = new LinkedHashMap<>();
  private final List<Consumer<TextEditor>> openListeners = new CopyOnWriteArrayList<>();
  private VirtualFile selected;

  public FileEditorManager(Project project) {
    this.project = project;
  }

  public static FileEditorManager getInstance(Project project) {
    return project.getService(FileEditorManager.class);
  }

  /** Called when a file is opened or brought to front; the host window shows the editor. */
  public void addOpenListener(Consumer<TextEditor> listener) {
    openListeners.add(listener);
  }

  public synchronized List<FileEditor> openFile(VirtualFile file, boolean focusEditor) {
    TextEditor editor = open.get(file);
    if (editor == null) {
      Document document = FileDocumentManager.getInstance().getDocument(file);
      if (document == null) return List.of();
      Editor textEditor = new EditorImpl(document, project, file, !file.isWritable());
      editor = new TextEditor() {
        @Override
        public Editor getEditor() {
          return textEditor;
        }

        @Override
        public VirtualFile getFile() {
          return file;
        }

        @Override
        public JComponent getComponent() {
          return textEditor.getComponent();
        }
      };
      open.put(file, editor);
    }
    selected = file;
    for (Consumer<TextEditor> listener : openListeners) listener.accept(editor);
    return List.of(editor);
  }

  public synchronized VirtualFile[] getSelectedFiles() {
    return selected == null ? VirtualFile.EMPTY_ARRAY : new VirtualFile[]{selected};
  }

  public synchronized Editor getSelectedTextEditor() {
    return selected == null ? null : open.get(selected).getEditor();
  }

  /** Marks an open file as the one in front (the host window calls this when its tab is chosen). */
  public synchronized void setSelectedFile(VirtualFile file) {
    if (open.containsKey(file)) selected = file;
  }
}
