// Stand-in for the IDE host: an in-memory Java type expression.
package com.intellij.psi;

public interface PsiTypeCodeFragment extends JavaCodeFragment {
  PsiType getType() throws TypeSyntaxException, NoTypeException;

  class IncorrectTypeException extends Exception {
  }

  /** The text is not a Java type. */
  class TypeSyntaxException extends IncorrectTypeException {
  }

  /** The text is empty. */
  class NoTypeException extends IncorrectTypeException {
  }
}
