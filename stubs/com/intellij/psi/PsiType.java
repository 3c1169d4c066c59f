// Stand-in for the IDE host: a Java type, by its text.
package com.intellij.psi;

public class PsiType {
  private final String canonicalText;

  public PsiType(String canonicalText) {
    this.canonicalText = canonicalText;
  }

  public String getCanonicalText() {
    return canonicalText;
  }

  @Override
  public String toString() {
    return canonicalText;
  }
}
