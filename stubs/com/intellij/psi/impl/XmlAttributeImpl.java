// Stand-in for the IDE host: an attribute of a tag: its name, '=' and the quoted value.
package com.intellij.psi.impl;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;

public class XmlAttributeImpl extends PsiNode implements XmlAttribute {
  static XmlAttributeImpl create(String name, String value) {
    XmlAttributeImpl attribute = new XmlAttributeImpl();
    for (PsiNode child : new PsiNode[]{new XmlToken('N', name), new XmlToken('=', "="), new XmlAttributeValueImpl(XmlAttributeValueImpl.quote(value))}) {
      child.parent = attribute;
      attribute.children.add(child);
    }
    return attribute;
  }

  @Override
  public String getName() {
    return children.get(0).text;
  }

  @Override
  public String getLocalName() {
    return getName().substring(getName().indexOf(':') + 1);
  }

  @Override
  public String getValue() {
    XmlAttributeValue value = getValueElement();
    return value == null ? null : value.getValue();
  }

  @Override
  public void setValue(String value) {
    XmlAttributeValueImpl element = (XmlAttributeValueImpl) getValueElement();
    if (element == null) {
      XmlToken eq = new XmlToken('=', "=");
      eq.parent = this;
      children.removeIf(c -> XmlToken.is(c, '='));
      children.add(eq);
      element = new XmlAttributeValueImpl("");
      element.parent = this;
      children.add(element);
    }
    element.text = XmlAttributeValueImpl.quote(value);
    changed();
  }

  @Override
  public XmlAttributeValue getValueElement() {
    for (PsiNode child : children) if (child instanceof XmlAttributeValue value) return value;
    return null;
  }

  @Override
  public XmlTag getParent() {
    return (XmlTag) parent;
  }
}
