// Stand-in for the IDE host: a pattern on attribute values, by the name of their attribute.
package com.intellij.patterns;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;

import java.util.List;

public class XmlAttributeValuePattern extends PsiElementPattern<XmlAttributeValue, XmlAttributeValuePattern> {
  public XmlAttributeValuePattern() {
    super(XmlAttributeValue.class);
  }

  public XmlAttributeValuePattern withLocalName(String... names) {
    return with(v -> v.getParent() instanceof XmlAttribute a && List.of(names).contains(a.getLocalName()));
  }
}
