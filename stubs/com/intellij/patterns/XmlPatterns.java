// Stand-in for the IDE host: the starting points of XML patterns.
package com.intellij.patterns;

public final class XmlPatterns {
  public static XmlAttributeValuePattern xmlAttributeValue() {
    return new XmlAttributeValuePattern();
  }

  public static XmlAttributeValuePattern xmlAttributeValue(String... localNames) {
    return xmlAttributeValue().withLocalName(localNames);
  }

  public static XmlTagPattern xmlTag() {
    return new XmlTagPattern();
  }
}
