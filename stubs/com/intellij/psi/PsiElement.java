// Stand-in for the IDE host: an element of a parsed file.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  Project getProject();

  PsiFile getContainingFile();

  PsiElement getParent();

  PsiElement[] getChildren();

  PsiElement getFirstChild();

  String getText();

  TextRange getTextRange();

  int getTextOffset();

  Language getLanguage();

  PsiElement copy();

  PsiElement add(PsiElement element);

  PsiElement addAfter(PsiElement element, PsiElement anchor);

  PsiElement addBefore(PsiElement element, PsiElement anchor);

  PsiElement replace(PsiElement newElement);

  void delete();

  boolean isValid();

  boolean isWritable();

  PsiReference[] getReferences();

  default PsiReference getReference() {
    PsiReference[] references = getReferences();
    return references.length == 0 ? null : references[0];
  }
}
