// Stand-in for the IDE host: finds Java classes by name, in the modules' source roots and then on the host's class path
// (which is the project's library list).
package com.intellij.psi;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiClassImpl;
import com.intellij.psi.impl.PsiJavaFileImpl;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class JavaPsiFacade {
  private static final Map<Project, JavaPsiFacade> INSTANCES = new ConcurrentHashMap<>();
  private final Project project;
  private final Map<String, PsiClass> compiled = new ConcurrentHashMap<>();

  private JavaPsiFacade(Project project) {
    this.project = project;
  }

  public static JavaPsiFacade getInstance(Project project) {
    return INSTANCES.computeIfAbsent(project, JavaPsiFacade::new);
  }

  public Project getProject() {
    return project;
  }

  public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) {
    String[] parts = qualifiedName.split("\\.");
    for (Module module : ProjectUtil.getModules(project)) {
      for (VirtualFile root : ModuleRootManager.getInstance(module).getSourceRoots(true)) {
        for (int top = parts.length; top > 0; top--) {
          VirtualFile file = root.findFileByRelativePath(String.join("/", java.util.Arrays.copyOfRange(parts, 0, top)) + ".java");
          if (file == null || !scope.contains(file)) continue;
          PsiClass found = findIn(file, parts, top);
          if (found != null) return found;
        }
      }
    }
    if (!scope.isSearchInLibraries()) return null;
    for (int top = parts.length; top > 0; top--) {
      String binaryName = String.join(".", java.util.Arrays.copyOfRange(parts, 0, top)) + (top < parts.length ? "$" + String.join("$", java.util.Arrays.copyOfRange(parts, top, parts.length)) : "");
      // Library classes come from the host's class loader and are checked only against
      // isSearchInLibraries, not against which libraries the scope holds, unlike the IntelliJ
      // facade.
      if (loadClass(binaryName) != null) return compiled.computeIfAbsent(qualifiedName, n -> new PsiClassImpl(project, n));
    }
    return null;
  }

  private PsiClass findIn(VirtualFile file, String[] parts, int top) {
    if (!(PsiManager.getInstance(project).findFile(file) instanceof PsiJavaFileImpl javaFile)) return null;
    for (PsiClass psiClass : javaFile.getClasses()) {
      if (!psiClass.getName().equals(parts[top - 1])) continue;
      PsiClass current = psiClass;
      for (int i = top; i < parts.length && current != null; i++) current = ((PsiClassImpl) current).findInnerClass(parts[i]);
      return current;
    }
    return null;
  }

  /** The class of the host's class path with the binary name, not initialized; null when there is none. */
  public static Class<?> loadClass(String binaryName) {
    try {
      return Class.forName(binaryName, false, JavaPsiFacade.class.getClassLoader());
    }
    catch (ClassNotFoundException | LinkageError e) {
      return null;
    }
  }
}
