// Stand-in for the IDE host: a pointer that finds its element again after the file is parsed anew.
package com.intellij.psi;

public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();

  PsiFile getContainingFile();
}
