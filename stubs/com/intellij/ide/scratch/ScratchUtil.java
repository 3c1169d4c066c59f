// Stand-in for the IDE host: tells whether a file is a scratch file.
package com.intellij.ide.scratch;

import com.intellij.openapi.vfs.VirtualFile;

public final class ScratchUtil {
  public static boolean isScratch(VirtualFile file) {
    if (file == null) return false;
    String root = ScratchFileService.getInstance().getRootPath(ScratchRootType.getInstance());
    return file.getPath().startsWith(root + "/");
  }
}
