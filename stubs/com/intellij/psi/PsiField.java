// Stand-in for the IDE host: a field of a Java class.
package com.intellij.psi;

public interface PsiField extends PsiMember {
  PsiType getType();
}
