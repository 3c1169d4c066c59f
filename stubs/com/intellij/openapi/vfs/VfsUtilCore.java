// Stand-in for the IDE host: virtual file helpers.
package com.intellij.openapi.vfs;

import java.io.File;

public class VfsUtilCore {
  public static File virtualToIoFile(VirtualFile file) {
    return new File(file.getPath());
  }

  public static boolean isAncestor(VirtualFile ancestor, VirtualFile file, boolean strict) {
    VirtualFile current = strict ? file.getParent() : file;
    while (current != null) {
      if (current.equals(ancestor)) return true;
      current = current.getParent();
    }
    return false;
  }

  public static String getRelativePath(VirtualFile file, VirtualFile ancestor) {
    return findRelativePath(ancestor, file, '/');
  }

  /** Path of {@code file} from {@code ancestor}, or null when {@code ancestor} does not hold it. */
  static String findRelativePath(VirtualFile ancestor, VirtualFile file, char separator) {
    StringBuilder path = new StringBuilder();
    for (VirtualFile current = file; current != null; current = current.getParent()) {
      if (current.equals(ancestor)) return path.toString();
      path.insert(0, path.length() == 0 ? current.getName() : current.getName() + separator);
    }
    return null;
  }
}
