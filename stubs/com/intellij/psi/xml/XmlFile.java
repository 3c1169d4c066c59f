// Stand-in for the IDE host: a parsed XML file.
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;

public interface XmlFile extends PsiFile, XmlElement {
  XmlTag getRootTag();
}
