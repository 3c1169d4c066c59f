// Stand-in for the IDE host: the PSI of a project's files, one parsed file per file on disk.
package com.intellij.psi;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiDirectoryImpl;
import com.intellij.psi.impl.PsiFileImpl;
import com.intellij.psi.util.PsiModificationTracker;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public final class PsiManager {
  private static final Map<Project, PsiManager> INSTANCES = new ConcurrentHashMap<>();
  private final Project project;
  private final Map<VirtualFile, PsiFileImpl> files = new ConcurrentHashMap<>();
  /** The files in the modules' source roots at the last refresh. */
  private Set<Path> filesOnDisk;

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

  /**
   * Brings the PSI read so far in step with the files on disk, as a refresh does: a file gone is dropped, a changed one
   * reloaded, and a file added or removed in a source root counts as a change of the PSI.
   */
  public void reloadChangedFiles() {
    for (VirtualFile file : files.keySet()) {
      if (file.getFileSystem() instanceof LocalFileSystem disk) disk.findFileByPath(file.getPath());
      if (file.isValid()) findFile(file);
      else files.remove(file);
    }
    Set<Path> current = new HashSet<>();
    for (Module module : ProjectUtil.getModules(project)) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getSourceRoots()) {
        try (Stream<Path> walk = Files.walk(Path.of(root.getPath()))) {
          walk.filter(Files::isRegularFile).forEach(current::add);
        }
        catch (IOException | UncheckedIOException e) {
          return;
        }
      }
    }
    if (filesOnDisk != null && !current.equals(filesOnDisk)) PsiModificationTracker.getInstance(project).incCounter();
    filesOnDisk = current;
  }

  PsiFile cachedFile(VirtualFile file) {
    return files.get(file);
  }

  public PsiDirectory findDirectory(VirtualFile file) {
    return file != null && file.isDirectory() && file.isValid() ? new PsiDirectoryImpl(project, file) : null;
  }
}
