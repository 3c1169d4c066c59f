// Stand-in for the IDE host: makes in-memory files from text; they reach the disk when added to a directory.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.PsiFileImpl;

public final class PsiFileFactory {
  private final Project project;

  private PsiFileFactory(Project project) {
    this.project = project;
  }

  public static PsiFileFactory getInstance(Project project) {
    return new PsiFileFactory(project);
  }

  public PsiFile createFileFromText(String name, FileType fileType, CharSequence text) {
    return PsiFileImpl.create(project, name, fileType, null, text.toString());
  }
}
