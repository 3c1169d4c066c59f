// Stand-in for the IDE host: an in-memory Java type expression.
package com.intellij.psi;

public interface PsiTypeCodeFragment extends JavaCodeFragment {
  PsiType getType();
}
