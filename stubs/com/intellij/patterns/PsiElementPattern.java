// Stand-in for the IDE host: a pattern on a PSI element and its parents.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

public class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> extends ObjectPattern<T, Self> {
  protected PsiElementPattern(Class<T> type) {
    super(type);
  }

  public Self withSuperParent(int level, ElementPattern<?> pattern) {
    return with(e -> {
      PsiElement parent = e;
      for (int i = 0; i < level && parent != null; i++) parent = parent.getParent();
      return pattern.accepts(parent);
    });
  }
}
