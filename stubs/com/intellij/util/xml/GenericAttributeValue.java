// Stand-in for the IDE host: the value of one attribute of a DOM element's tag.
package com.intellij.util.xml;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElement;

public interface GenericAttributeValue<T> extends GenericDomValue<T> {
  XmlAttribute getXmlAttribute();

  @Override
  default XmlElement getXmlElement() {
    return getXmlAttribute();
  }
}
