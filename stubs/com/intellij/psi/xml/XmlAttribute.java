// Stand-in for the IDE host: an attribute of an XML tag.
package com.intellij.psi.xml;

public interface XmlAttribute extends XmlElement {
  XmlAttribute[] EMPTY_ARRAY = new XmlAttribute[0];

  String getName();

  String getLocalName();

  String getValue();

  void setValue(String value);

  XmlAttributeValue getValueElement();

  @Override
  XmlTag getParent();
}
