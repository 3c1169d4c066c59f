// Stand-in for the IDE host: a file or a directory as PSI.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;

public interface PsiFileSystemItem extends PsiElement, Navigatable {
  String getName();

  VirtualFile getVirtualFile();

  boolean isDirectory();
}
