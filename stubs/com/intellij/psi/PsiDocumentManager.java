// Stand-in for the IDE host: links files' PSI and their documents; committing parses the document's text again.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiFileImpl;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

public final class PsiDocumentManager {
  private static final Map<Document, WeakReference<PsiFileImpl>> IN_MEMORY = new WeakHashMap<>();
  private final Project project;

  private PsiDocumentManager(Project project) {
    this.project = project;
  }

  public static PsiDocumentManager getInstance(Project project) {
    return new PsiDocumentManager(project);
  }

  public Document getDocument(PsiFile file) {
    Document document = ((PsiFileImpl) file).getDocument();
    if (file.getVirtualFile() == null) {
      synchronized (IN_MEMORY) {
        IN_MEMORY.put(document, new WeakReference<>((PsiFileImpl) file));
      }
    }
    return document;
  }

  private static PsiFileImpl inMemory(Document document) {
    WeakReference<PsiFileImpl> file = IN_MEMORY.get(document);
    return file == null ? null : file.get();
  }

  public Document getCachedDocument(PsiFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    return virtualFile != null ? FileDocumentManager.getInstance().getCachedDocument(virtualFile) : getDocument(file);
  }

  public PsiFile getPsiFile(Document document) {
    synchronized (IN_MEMORY) {
      PsiFileImpl file = inMemory(document);
      if (file != null) {
        // Commits as a side effect, which the IntelliJ getPsiFile does not, so commitDocument here
        // commits twice for an in-memory file.
        file.commit();
        return file;
      }
    }
    VirtualFile virtualFile = FileDocumentManager.getInstance().getFile(document);
    return virtualFile == null ? null : PsiManager.getInstance(project).findFile(virtualFile);
  }

  public void commitDocument(Document document) {
    PsiFile file = getPsiFile(document);
    if (file instanceof PsiFileImpl impl) impl.commit();
  }

  public void commitAllDocuments() {
    for (Document document : FileDocumentManager.getInstance().getUnsavedDocuments()) commitDocument(document);
  }

  public boolean isUncommited(Document document) {
    PsiFile file;
    synchronized (IN_MEMORY) {
      file = inMemory(document);
    }
    VirtualFile virtualFile = FileDocumentManager.getInstance().getFile(document);
    if (file == null && virtualFile != null) file = PsiManager.getInstance(project).cachedFile(virtualFile);
    return file != null && !file.getText().equals(document.getText());
  }

  /**
   * Does nothing in this stub; the IntelliJ manager applies postponed PSI operations to the
   * document before unblocking it.
   */
  public void doPostponedOperationsAndUnblockDocument(Document document) {
  }
}
