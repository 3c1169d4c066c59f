// Stand-in for the IDE host: which files a DOM root class describes: those whose root tag has the name. Registered in
// plugin.xml as dom.fileMetaData; the root class has a public constructor taking the root XmlTag.
package com.intellij.util.xml;

public class DomFileDescription<T extends DomElement> {
  private final Class<T> rootElementClass;
  private final String rootTagName;

  public DomFileDescription(Class<T> rootElementClass, String rootTagName) {
    this.rootElementClass = rootElementClass;
    this.rootTagName = rootTagName;
  }

  public Class<T> getRootElementClass() {
    return rootElementClass;
  }

  public String getRootTagName() {
    return rootTagName;
  }
}
