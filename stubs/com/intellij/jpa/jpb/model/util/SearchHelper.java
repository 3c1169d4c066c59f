// Stand-in for the IDE host: finds libraries and folders of the project.
package com.intellij.jpa.jpb.model.util;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;

import java.io.File;

@Service(Service.Level.PROJECT)
public final class SearchHelper {
  private final Project project;

  public SearchHelper(Project project) { this.project = project; }

  public static SearchHelper getInstance(Project project) { return project.getService(SearchHelper.class); }

  /** The library (a jar of the class path) a file inside a jar belongs to. */
  public Library findLibraryContainingFile(VirtualFile file) {
    String path = file.getPath();
    int sep = path.indexOf("!/");
    if (sep < 0) return null;
    String jarName = new File(path.substring(0, sep)).getName();
    return LibraryUtil.findLibrary(null, jarName.endsWith(".jar") ? jarName.substring(0, jarName.length() - 4) : jarName);
  }

  /** The folder at the given path below a source or resource root of the scope. */
  public PsiDirectory findDirectory(String name, GlobalSearchScope scope) {
    for (Module module : ProjectUtil.getModules(project)) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getSourceRoots(true)) {
        VirtualFile dir = root.findFileByRelativePath(name);
        if (dir != null && dir.isDirectory() && scope.contains(dir)) return PsiManager.getInstance(project).findDirectory(dir);
      }
    }
    return null;
  }
}
