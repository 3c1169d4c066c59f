// Stand-in for the IDE host: a pattern on XML tags by local name.
package com.intellij.patterns;

import com.intellij.psi.xml.XmlTag;

import java.util.List;

public class XmlTagPattern extends PsiElementPattern<XmlTag, XmlTagPattern> {
  public XmlTagPattern() {
    super(XmlTag.class);
  }

  public XmlTagPattern withLocalName(String... names) {
    return with(tag -> List.of(names).contains(tag.getLocalName()));
  }
}
