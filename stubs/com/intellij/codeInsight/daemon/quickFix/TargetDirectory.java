// Stand-in for the IDE host: a directory where a new file may go.
package com.intellij.codeInsight.daemon.quickFix;

import com.intellij.psi.PsiDirectory;

public class TargetDirectory {
  private final PsiDirectory directory;

  public TargetDirectory(PsiDirectory directory) {
    this.directory = directory;
  }

  public PsiDirectory getDirectory() {
    return directory;
  }
}
