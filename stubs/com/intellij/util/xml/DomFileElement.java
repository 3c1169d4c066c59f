// Stand-in for the IDE host: an XML file seen through its DOM root element.
package com.intellij.util.xml;

import com.intellij.psi.xml.XmlFile;

public interface DomFileElement<T extends DomElement> {
  T getRootElement();

  XmlFile getFile();
}
