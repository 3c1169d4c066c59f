// Stand-in for the IDE host: finds the module that holds a file.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/**
 * Checks each module's content roots in order; this host's ModuleManager gives one module only,
 * built from the host project.
 */
public final class ModuleUtilCore {
  public static Module findModuleForFile(VirtualFile file, Project project) {
    if (file == null) return null;
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
        if (VfsUtilCore.isAncestor(root, file, false)) return module;
      }
    }
    return null;
  }

  public static Module findModuleForFile(PsiFile file) {
    return findModuleForFile(file.getVirtualFile(), file.getProject());
  }

  public static Module findModuleForPsiElement(PsiElement element) {
    PsiFile file = element.getContainingFile();
    return file == null ? null : findModuleForFile(file);
  }
}
