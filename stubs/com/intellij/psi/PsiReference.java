// Stand-in for the IDE host: a reference from a piece of text to the element it names.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  PsiElement getElement();

  TextRange getRangeInElement();

  PsiElement resolve();

  String getCanonicalText();

  PsiElement handleElementRename(String newElementName);

  boolean isSoft();

  default Object[] getVariants() {
    return new Object[0];
  }
}
