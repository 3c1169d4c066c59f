// Stand-in for the IDE host: PSI tree helpers.
package com.intellij.jpa.jpb.model.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;

public final class SUastUtils {
  /** The element itself when it is a class, else the nearest enclosing class. */
  public static PsiClass getContainingClass(PsiElement element) {
    for (PsiElement e = element; e != null; e = e.getParent()) {
      if (e instanceof PsiClass c) return c;
      if (e instanceof PsiMember m && m.getContainingClass() != null) return m.getContainingClass();
    }
    return null;
  }
}
