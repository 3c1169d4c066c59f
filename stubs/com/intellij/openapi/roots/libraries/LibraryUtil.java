// Stand-in for the IDE host: the project's libraries are the jars of the host's class path.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;

public final class LibraryUtil {
  /**
   * The project argument is ignored, so any jar on this JVM's class path that holds the class
   * counts, where the IDE searches only the project's libraries.
   */
  public static Library findLibraryByClass(String fqn, Project project) {
    String entry = fqn.replace('.', '/') + ".class";
    for (String path : classPath()) {
      if (!path.endsWith(".jar")) continue;
      try (JarFile jar = new JarFile(path)) {
        if (jar.getEntry(entry) != null) return library(path);
      }
      catch (IOException ignored) {
      }
    }
    return null;
  }

  public static Library findLibrary(Module module, String name) {
    for (String path : classPath()) {
      if (path.endsWith(".jar") && nameOf(path).equals(name)) return library(path);
    }
    return null;
  }

  private static String[] classPath() {
    return System.getProperty("java.class.path").split(File.pathSeparator);
  }

  private static String nameOf(String jarPath) {
    String fileName = new File(jarPath).getName();
    return fileName.substring(0, fileName.length() - ".jar".length());
  }

  private static Library library(String jarPath) {
    return new Library() {
      @Override
      public String getName() {
        return nameOf(jarPath);
      }

      @Override
      public VirtualFile[] getFiles(OrderRootType rootType) {
        VirtualFile jar = LocalFileSystem.getInstance().findFileByPath(jarPath);
        return rootType == OrderRootType.CLASSES && jar != null ? new VirtualFile[]{jar} : new VirtualFile[0];
      }
    };
  }
}
