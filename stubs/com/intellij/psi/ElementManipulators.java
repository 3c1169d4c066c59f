// Stand-in for the IDE host: where the value text lies inside an element.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.impl.XmlAttributeValueImpl;

public final class ElementManipulators {
  public static TextRange getValueTextRange(PsiElement element) {
    return element instanceof XmlAttributeValueImpl value ? value.getValueTextRange() : new TextRange(0, element.getText().length());
  }
}
