// Stand-in for the IDE host: a set of project and library files, made of plain file predicates.
package com.intellij.psi.search;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * In this stub a scope is just a file test plus a libraries flag, unlike the IDE's scopes, which
 * rely on the project's file index.
 */
public abstract class GlobalSearchScope extends SearchScope {
  public boolean isSearchInLibraries() {
    return false;
  }

  public GlobalSearchScope intersectWith(SearchScope scope) {
    return of(f -> contains(f) && scope.contains(f), isSearchInLibraries() && scope instanceof GlobalSearchScope g && g.isSearchInLibraries());
  }

  public GlobalSearchScope union(SearchScope scope) {
    return of(f -> contains(f) || scope.contains(f), isSearchInLibraries() || scope instanceof GlobalSearchScope g && g.isSearchInLibraries());
  }

  public static GlobalSearchScope allScope(Project project) {
    // Holds every file, unlike the IDE's all scope, which holds only the project's content and
    // libraries.
    return of(f -> true, true);
  }

  public static GlobalSearchScope projectScope(Project project) {
    // Uses a path prefix on the base path, not the IDE's file index, so excluded folders count as
    // part of the project here.
    String base = project.getBasePath();
    return of(f -> under(f.getPath(), base), false);
  }

  public static GlobalSearchScope moduleScope(Module module) {
    VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
    return of(f -> {
      for (VirtualFile root : roots) if (VfsUtilCore.isAncestor(root, f, false)) return true;
      return false;
    }, false);
  }

  public static GlobalSearchScope notScope(SearchScope scope) {
    return of(f -> !scope.contains(f), !(scope instanceof GlobalSearchScope g && g.isSearchInLibraries()));
  }

  public static GlobalSearchScope filesScope(Project project, Collection<? extends VirtualFile> files) {
    Set<VirtualFile> set = new HashSet<>(files);
    return of(set::contains, false);
  }

  static boolean under(String path, String dir) {
    return path.equals(dir) || path.startsWith(dir.endsWith("/") ? dir : dir + "/");
  }

  static GlobalSearchScope of(Predicate<VirtualFile> test, boolean libraries) {
    return new GlobalSearchScope() {
      @Override
      public boolean contains(VirtualFile file) {
        return file != null && test.test(file);
      }

      @Override
      public boolean isSearchInLibraries() {
        return libraries;
      }
    };
  }
}
