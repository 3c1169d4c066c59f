// Stand-in for the IDE host: a parsed file.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;

public interface PsiFile extends PsiFileSystemItem {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  PsiDirectory getContainingDirectory();

  @Override
  PsiDirectory getParent();

  FileType getFileType();

  PsiElement findElementAt(int offset);

  long getModificationStamp();
}
