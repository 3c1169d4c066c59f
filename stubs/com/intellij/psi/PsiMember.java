// Stand-in for the IDE host: a member of a Java class.
package com.intellij.psi;

import com.intellij.pom.Navigatable;

public interface PsiMember extends PsiElement, Navigatable {
  String getName();

  PsiClass getContainingClass();
}
