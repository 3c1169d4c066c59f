// Stand-in for the IDE host: more virtual file helpers.
package com.intellij.openapi.vfs;

import java.io.File;
import java.nio.file.Path;

public class VfsUtil extends VfsUtilCore {
  public static VirtualFile findFile(Path path, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByNioFile(path);
  }

  public static VirtualFile findFileByIoFile(File file, boolean refreshIfNeeded) {
    return LocalFileSystem.getInstance().findFileByIoFile(file);
  }

  public static String findRelativePath(VirtualFile src, VirtualFile dst, char separatorChar) {
    return VfsUtilCore.findRelativePath(src, dst, separatorChar);
  }

  /** The jar file itself: library roots in this host are the jar files on disk. */
  public static VirtualFile getVirtualFileForJar(VirtualFile file) {
    return file != null && "jar".equals(file.getExtension()) ? file : null;
  }

  public static VirtualFile getRootFile(VirtualFile file) {
    VirtualFile root = file;
    while (root.getParent() != null) root = root.getParent();
    return root;
  }
}
