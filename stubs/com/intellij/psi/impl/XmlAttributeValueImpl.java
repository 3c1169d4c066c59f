// Stand-in for the IDE host: the quoted value of an attribute; the reference providers give its references.
package com.intellij.psi.impl;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlAttributeValue;

public class XmlAttributeValueImpl extends PsiNode implements XmlAttributeValue {
  XmlAttributeValueImpl(String quotedText) {
    super(quotedText);
  }

  static String quote(String value) {
    char quote = value.indexOf('"') >= 0 ? '\'' : '"';
    return quote + value + quote;
  }

  /** The range of the value inside the quotes. */
  public TextRange getValueTextRange() {
    boolean closed = text.length() > 1 && text.charAt(text.length() - 1) == text.charAt(0);
    return new TextRange(1, closed ? text.length() - 1 : text.length());
  }

  @Override
  public String getValue() {
    return getValueTextRange().substring(text);
  }

  @Override
  public PsiReference[] getReferences() {
    return PsiReferenceRegistry.getReferencesFromProviders(this);
  }
}
