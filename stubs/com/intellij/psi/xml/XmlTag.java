// Stand-in for the IDE host: an XML tag.
package com.intellij.psi.xml;

public interface XmlTag extends XmlElement {
  XmlTag[] EMPTY = new XmlTag[0];

  String getName();

  String getLocalName();

  String getNamespacePrefix();

  String getNamespace();

  XmlTag getParentTag();

  XmlAttribute[] getAttributes();

  XmlAttribute getAttribute(String name);

  String getAttributeValue(String name);

  XmlAttribute setAttribute(String name, String value);

  XmlTag[] getSubTags();

  XmlTag[] findSubTags(String name);

  XmlTag findFirstSubTag(String name);

  XmlTag addSubTag(XmlTag subTag, boolean first);

  XmlTag createChildTag(String localName, String namespace, String bodyText, boolean enforceNamespacesDeep);

  XmlTagValue getValue();

  boolean isEmpty();
}
