// Stand-in for the IDE host: production, test and directory scopes of a Maven-style project.
package com.intellij.psi.search;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

public final class GlobalSearchScopesCore {
  public static GlobalSearchScope projectProductionScope(Project project) {
    // Test roots are collected once, when the scope is built, so roots added later go unseen; the
    // IDE asks its file index on each check.
    List<VirtualFile> tests = testRoots(project);
    return GlobalSearchScope.projectScope(project).intersectWith(GlobalSearchScope.of(f -> !inAny(f, tests), false));
  }

  public static GlobalSearchScope projectTestScope(Project project) {
    List<VirtualFile> tests = testRoots(project);
    return GlobalSearchScope.of(f -> inAny(f, tests), false);
  }

  public static GlobalSearchScope directoryScope(Project project, VirtualFile directory, boolean withSubdirectories) {
    return GlobalSearchScope.of(f -> withSubdirectories ? VfsUtilCore.isAncestor(directory, f, false) : directory.equals(f.getParent()), false);
  }

  private static List<VirtualFile> testRoots(Project project) {
    List<VirtualFile> result = new ArrayList<>();
    for (Module module : ProjectUtil.getModules(project)) {
      ModuleRootManager roots = ModuleRootManager.getInstance(module);
      List<VirtualFile> production = List.of(roots.getSourceRoots(false));
      for (VirtualFile root : roots.getSourceRoots(true)) if (!production.contains(root)) result.add(root);
    }
    return result;
  }

  private static boolean inAny(VirtualFile file, List<VirtualFile> roots) {
    for (VirtualFile root : roots) if (VfsUtilCore.isAncestor(root, file, false)) return true;
    return false;
  }
}
