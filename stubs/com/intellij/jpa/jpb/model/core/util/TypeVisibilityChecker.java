// Stand-in for the IDE host: lets a type fragment see every class.
package com.intellij.jpa.jpb.model.core.util;

import com.intellij.psi.JavaCodeFragment;
import com.intellij.psi.PsiElement;

public class TypeVisibilityChecker implements JavaCodeFragment.VisibilityChecker {
  @Override
  public Visibility isDeclarationVisible(PsiElement declaration, PsiElement place) { return Visibility.VISIBLE; }
}
