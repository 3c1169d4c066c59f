// Stand-in for the IDE host: a directory as PSI.
package com.intellij.psi;

public interface PsiDirectory extends PsiFileSystemItem {
  @Override
  PsiDirectory getParent();

  PsiFile[] getFiles();

  PsiFile findFile(String name);

  PsiFile createFile(String name);
}
