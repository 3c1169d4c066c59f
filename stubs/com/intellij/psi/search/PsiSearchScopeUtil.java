// Stand-in for the IDE host: whether an element lies in a scope.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PsiSearchScopeUtil {
  public static boolean isInScope(SearchScope scope, PsiElement element) {
    PsiFile file = element.getContainingFile();
    return file != null && file.getVirtualFile() != null && scope.contains(file.getVirtualFile());
  }
}
