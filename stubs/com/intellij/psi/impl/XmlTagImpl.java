// Stand-in for the IDE host: an XML tag: its start tag with attributes, its content and its end tag.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.XmlElementFactory;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagValue;

import java.util.ArrayList;
import java.util.List;

public class XmlTagImpl extends PsiNode implements XmlTag {
  private static final String INDENT = "    ";

  @Override
  public String getName() {
    return children.get(0).text.substring(1);
  }

  @Override
  public String getLocalName() {
    return getName().substring(getName().indexOf(':') + 1);
  }

  @Override
  public String getNamespacePrefix() {
    int colon = getName().indexOf(':');
    return colon < 0 ? "" : getName().substring(0, colon);
  }

  @Override
  public String getNamespace() {
    String attribute = getNamespacePrefix().isEmpty() ? "xmlns" : "xmlns:" + getNamespacePrefix();
    for (XmlTag tag = this; tag != null; tag = tag.getParentTag()) {
      String value = tag.getAttributeValue(attribute);
      if (value != null) return value;
    }
    return "";
  }

  @Override
  public XmlTag getParentTag() {
    return parent instanceof XmlTag tag ? tag : null;
  }

  @Override
  public XmlAttribute[] getAttributes() {
    List<XmlAttribute> result = new ArrayList<>();
    for (PsiNode child : children) if (child instanceof XmlAttribute attribute) result.add(attribute);
    return result.toArray(XmlAttribute.EMPTY_ARRAY);
  }

  @Override
  public XmlAttribute getAttribute(String name) {
    for (XmlAttribute attribute : getAttributes()) if (attribute.getName().equals(name)) return attribute;
    return null;
  }

  @Override
  public String getAttributeValue(String name) {
    XmlAttribute attribute = getAttribute(name);
    return attribute == null ? null : attribute.getValue();
  }

  @Override
  public XmlAttribute setAttribute(String name, String value) {
    XmlAttribute attribute = getAttribute(name);
    if (value == null) {
      if (attribute != null) {
        int index = children.indexOf(attribute);
        if (XmlToken.is(children.get(index - 1), 'W')) children.remove(index - 1);
        attribute.delete();
      }
      return null;
    }
    if (attribute != null) {
      attribute.setValue(value);
      return attribute;
    }
    int index = tailIndex();
    if (XmlToken.is(children.get(index - 1), 'W')) index--;
    insertRaw(index, new XmlToken('W', " "));
    XmlAttributeImpl created = XmlAttributeImpl.create(name, value);
    insertRaw(index + 1, created);
    changed();
    return created;
  }

  /** The index of the token ending the start tag (or of the first content node when it is missing). */
  private int tailIndex() {
    for (int i = 0; i < children.size(); i++) {
      PsiNode child = children.get(i);
      if (XmlToken.is(child, '>') || XmlToken.is(child, '/')) return i;
      if (!(child instanceof XmlAttributeImpl || XmlToken.is(child, '<') || XmlToken.is(child, 'W') || XmlToken.is(child, 'X'))) return i;
    }
    return children.size();
  }

  /** The index of the end tag, after making an empty tag a tag with an end tag. */
  private int endIndex() {
    int tail = tailIndex();
    if (tail < children.size() && XmlToken.is(children.get(tail), '/')) {
      children.remove(tail);
      if (XmlToken.is(children.get(tail - 1), 'W')) children.remove(--tail);
      insertRaw(tail, new XmlToken('>', ">"));
      insertRaw(tail + 1, new XmlToken('E', "</" + getName() + ">"));
    }
    PsiNode last = children.get(children.size() - 1);
    if (!XmlToken.is(last, 'E')) insertRaw(children.size(), new XmlToken('E', "</" + getName() + ">"));
    return children.size() - 1;
  }

  private void insertRaw(int index, PsiNode node) {
    node.parent = this;
    children.add(index, node);
  }

  /** The spaces before this tag on its line. */
  String indent() {
    PsiNode root = this;
    while (root.parent != null) root = root.parent;
    String text = root.getText();
    int start = startOffset();
    int lineStart = text.lastIndexOf('\n', start - 1) + 1;
    String prefix = text.substring(lineStart, start);
    return prefix.isBlank() ? prefix : "";
  }

  @Override
  public XmlTag[] getSubTags() {
    List<XmlTag> result = new ArrayList<>();
    for (PsiNode child : children) if (child instanceof XmlTag tag) result.add(tag);
    return result.toArray(XmlTag.EMPTY);
  }

  @Override
  public XmlTag[] findSubTags(String name) {
    List<XmlTag> result = new ArrayList<>();
    for (XmlTag tag : getSubTags()) if (tag.getName().equals(name) || tag.getLocalName().equals(name)) result.add(tag);
    return result.toArray(XmlTag.EMPTY);
  }

  @Override
  public XmlTag findFirstSubTag(String name) {
    XmlTag[] tags = findSubTags(name);
    return tags.length == 0 ? null : tags[0];
  }

  @Override
  public XmlTag addSubTag(XmlTag subTag, boolean first) {
    int end = endIndex();
    int tail = tailIndex();
    String indent = indent();
    boolean emptyContent = end == tail + 1;
    int index = end;
    while (!first && index > tail + 1 && XmlToken.isBlank(children.get(index - 1))) index--;
    if (first) index = tail + 1;
    if (emptyContent || !first && index == end) insertRaw(index, new XmlToken('T', "\n" + indent));
    insertRaw(index, new XmlToken('T', "\n" + indent + INDENT));
    return (XmlTag) insert(index + 1, subTag);
  }

  @Override
  public PsiElement add(PsiElement element) {
    if (element instanceof XmlTag tag) return addSubTag(tag, false);
    if (element instanceof XmlAttribute attribute) return setAttribute(attribute.getName(), attribute.getValue());
    return insert(endIndex(), element);
  }

  @Override
  public PsiElement addAfter(PsiElement element, PsiElement anchor) {
    if (!(element instanceof XmlTag) || anchor == null) return super.addAfter(element, anchor);
    int index = children.indexOf(anchor) + 1;
    insertRaw(index, new XmlToken('T', "\n" + ((XmlTagImpl) anchor).indent()));
    return insert(index + 1, element);
  }

  @Override
  public PsiElement addBefore(PsiElement element, PsiElement anchor) {
    if (!(element instanceof XmlTag) || anchor == null) return super.addBefore(element, anchor);
    int index = children.indexOf(anchor);
    insertRaw(index, new XmlToken('T', "\n" + ((XmlTagImpl) anchor).indent()));
    return insert(index, element);
  }

  @Override
  public void delete() {
    if (parent != null) {
      int index = parent.children.indexOf(this);
      if (index > 0 && XmlToken.isBlank(parent.children.get(index - 1))) parent.children.remove(index - 1);
    }
    super.delete();
  }

  @Override
  public XmlTag createChildTag(String localName, String namespace, String bodyText, boolean enforceNamespacesDeep) {
    // Here a namespace that differs from this tag's is always written as an xmlns attribute, and
    // enforceNamespacesDeep is ignored. IntelliJ uses a prefix already bound to that namespace
    // when there is one, and with enforceNamespacesDeep it also puts the tags in the body text
    // into the namespace.
    String xmlns = namespace == null || namespace.isEmpty() || namespace.equals(getNamespace()) ? "" : " xmlns=\"" + namespace + "\"";
    String text = bodyText == null ? "<" + localName + xmlns + "/>" : "<" + localName + xmlns + ">" + bodyText + "</" + localName + ">";
    return XmlElementFactory.getInstance(getProject()).createTagFromText(text);
  }

  @Override
  public XmlTagValue getValue() {
    StringBuilder sb = new StringBuilder();
    int tail = tailIndex();
    for (int i = tail + 1; i < children.size(); i++) if (!XmlToken.is(children.get(i), 'E')) children.get(i).appendText(sb);
    String text = sb.toString();
    return new XmlTagValue() {
      @Override
      public String getText() {
        return text;
      }

      @Override
      public String getTrimmedText() {
        // This trims the whole content text, including child tags and comments. IntelliJ joins
        // only the values of the tag's text elements and then trims the result.
        return text.trim();
      }
    };
  }

  @Override
  public boolean isEmpty() {
    int tail = tailIndex();
    return tail < children.size() && XmlToken.is(children.get(tail), '/');
  }
}
