// Stand-in for the IDE host: an item of a completion list.
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiElement;

import java.util.Set;

public abstract class LookupElement {
  public abstract String getLookupString();

  public Set<String> getAllLookupStrings() {
    return Set.of(getLookupString());
  }

  public PsiElement getPsiElement() {
    return null;
  }

  public boolean isCaseSensitive() {
    return true;
  }

  @Override
  public String toString() {
    return getLookupString();
  }
}
