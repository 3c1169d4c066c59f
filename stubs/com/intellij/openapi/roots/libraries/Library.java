// Stand-in for the IDE host: a library (a jar of the host's class path).
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;

public interface Library {
  String getName();

  VirtualFile[] getFiles(OrderRootType rootType);
}
