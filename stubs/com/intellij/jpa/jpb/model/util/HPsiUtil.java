// Stand-in for the IDE host: source root helpers for PSI files and folders.
package com.intellij.jpa.jpb.model.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;

public final class HPsiUtil {
  public static PsiDirectory getSourceRoot(PsiFile file) {
    VirtualFile root = sourceRoot(file.getProject(), file.getVirtualFile());
    return root == null ? null : PsiManager.getInstance(file.getProject()).findDirectory(root);
  }

  /** The path below the source (or resource) root, with '/' separators; "" for the root itself. */
  public static String getClassPathRelativePath(PsiFileSystemItem item) {
    VirtualFile file = item.getVirtualFile();
    VirtualFile root = sourceRoot(item.getProject(), file);
    return root == null ? null : VfsUtilCore.getRelativePath(file, root);
  }

  private static VirtualFile sourceRoot(Project project, VirtualFile file) {
    if (file == null) return null;
    for (Module module : ProjectUtil.getModules(project)) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getSourceRoots(true)) {
        if (VfsUtilCore.isAncestor(root, file, false)) return root;
      }
    }
    return null;
  }
}
