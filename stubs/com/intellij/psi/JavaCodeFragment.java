// Stand-in for the IDE host: an in-memory piece of Java code.
package com.intellij.psi;

public interface JavaCodeFragment extends PsiFile {
  void setVisibilityChecker(VisibilityChecker checker);

  interface VisibilityChecker {
    Visibility isDeclarationVisible(PsiElement declaration, PsiElement place);

    enum Visibility { VISIBLE, NOT_VISIBLE, DEFAULT_VISIBILITY }
  }
}
