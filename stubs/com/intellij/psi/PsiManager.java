// Stand-in for the IDE host: the PSI of a project's files, one parsed file per file on disk.
package com.intellij.psi;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiDirectoryImpl;
import com.intellij.psi.impl.PsiFileImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PsiManager {
  private static final Map<Project, PsiManager> INSTANCES = new ConcurrentHashMap<>();
  private final Project project;
  private final Map<VirtualFile, PsiFileImpl> files = new ConcurrentHashMap<>();

  private PsiManager(Project project) {
    this.project = project;
  }

  public static PsiManager getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, PsiManager::new);
  }

  public Project getProject() {
    return project;
  }

  /** The file's PSI, brought in step with its document. */
  public PsiFile findFile(VirtualFile file) {
    if (file == null || file.isDirectory() || !file.isValid()) return null;
    PsiFileImpl psiFile = files.get(file);
    if (psiFile != null && psiFile.isValid()) {
      psiFile.commit();
      return psiFile;
    }
    psiFile = PsiFileImpl.create(project, file.getName(), null, file, FileDocumentManager.getInstance().getDocument(file).getText());
    files.put(file, psiFile);
    return psiFile;
  }

  /** Brings the PSI read so far in step with the files changed on disk, as a refresh does. */
  public void reloadChangedFiles() {
    for (VirtualFile file : files.keySet()) findFile(file);
  }

  PsiFile cachedFile(VirtualFile file) {
    return files.get(file);
  }

  public PsiDirectory findDirectory(VirtualFile file) {
    return file != null && file.isDirectory() && file.isValid() ? new PsiDirectoryImpl(project, file) : null;
  }
}
