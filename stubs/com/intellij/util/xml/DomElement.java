// Stand-in for the IDE host: a typed view on an XML tag.
package com.intellij.util.xml;

import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;

public interface DomElement {
  XmlTag getXmlTag();

  default XmlElement getXmlElement() {
    return getXmlTag();
  }
}
