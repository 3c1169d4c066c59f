// Stand-in for the IDE host: an XML file parsed into tags.
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

public class XmlFileImpl extends PsiFileImpl implements XmlFile {
  XmlFileImpl(Project project, String name, VirtualFile virtualFile) {
    super(project, name, virtualFile);
  }

  @Override
  void parse(String text) {
    XmlParser.parse(text, this);
  }

  @Override
  public XmlTag getRootTag() {
    for (PsiNode child : children) if (child instanceof XmlTag tag) return tag;
    return null;
  }

  @Override
  public Language getLanguage() {
    return Language.XML;
  }
}
