// Stand-in for the IDE host: where contributors put their reference providers, each with the pattern it answers.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;

public interface PsiReferenceRegistrar {
  double DEFAULT_PRIORITY = 0.0;

  void registerReferenceProvider(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider, double priority);

  default void registerReferenceProvider(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider) {
    registerReferenceProvider(pattern, provider, DEFAULT_PRIORITY);
  }
}
