// Stand-in for the IDE host: the content of an XML tag.
package com.intellij.psi.xml;

public interface XmlTagValue {
  String getText();

  String getTrimmedText();
}
