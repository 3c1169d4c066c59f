// Stand-in for the IDE host: makes smart pointers; a stale element is found again by its kind and start offset.
package com.intellij.psi;

import com.intellij.psi.impl.PsiClassImpl;
import com.intellij.psi.impl.PsiJavaFileImpl;

public final class SmartPointerManager {
  public static <E extends PsiElement> SmartPsiElementPointer<E> createPointer(E element) {
    PsiFile file = element.getContainingFile();
    int offset = element.getTextOffset();
    return new SmartPsiElementPointer<>() {
      private E current = element;

      @Override
      @SuppressWarnings("unchecked")
      public E getElement() {
        if (current.isValid()) return current;
        if (file == null || !file.isValid()) return null;
        PsiFile actual = file.getVirtualFile() == null ? file : PsiManager.getInstance(file.getProject()).findFile(file.getVirtualFile());
        // A stale class is sought only by simple name among the file's top-level classes, so a
        // nested class gives null here, unlike IntelliJ, whose pointers also find nested classes
        // again.
        if (actual instanceof PsiJavaFileImpl java && current instanceof PsiClassImpl psiClass) {
          for (PsiClass candidate : java.getClasses()) if (candidate.getName().equals(psiClass.getName())) return current = (E) candidate;
          return null;
        }
        for (PsiElement e = actual == null ? null : actual.findElementAt(offset); e != null && e != actual; e = e.getParent()) {
          if (e.getClass() == current.getClass() && e.getTextOffset() == offset) return current = (E) e;
        }
        return null;
      }

      @Override
      public PsiFile getContainingFile() {
        E e = getElement();
        return e == null ? null : e.getContainingFile();
      }

      @Override
      public boolean equals(Object o) {
        return o instanceof SmartPsiElementPointer<?> p && p.getElement() == getElement();
      }

      @Override
      public int hashCode() {
        return System.identityHashCode(getElement());
      }
    };
  }
}
