// Stand-in for the IDE host: file and folder helpers.
package com.intellij.jpa.jpb.model.core.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FileUtils {
  /** The folder at the absolute path, made first if it is missing. */
  public static PsiDirectory getOrCreateDir(String path, Project project) {
    try {
      Files.createDirectories(Path.of(path));
    }
    catch (IOException e) {
      return null;
    }
    VirtualFile dir = LocalFileSystem.getInstance().refreshAndFindFileByPath(path);
    return dir == null ? null : PsiManager.getInstance(project).findDirectory(dir);
  }

  /** The name with the first extension added, unless it already ends with one of them. */
  public static String getFileNameWithExt(String name, String... ext) {
    for (String e : ext) {
      if (name.endsWith("." + e)) return name;
    }
    return ext.length == 0 ? name : name + "." + ext[0];
  }

  public static String getFileNameWithoutExt(String name, String... ext) {
    for (String e : ext) {
      if (name.endsWith("." + e)) return name.substring(0, name.length() - e.length() - 1);
    }
    return name;
  }

  /** The module's content root. */
  public static VirtualFile guessModuleNotGeneratedDir(Module module) {
    VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
    return roots.length == 0 ? null : roots[0];
  }
}
