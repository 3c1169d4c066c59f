// Stand-in for the IDE host: makes XML tags from text; a tag made so lives in an in-memory file.
package com.intellij.psi;

import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

public final class XmlElementFactory {
  private final Project project;

  private XmlElementFactory(Project project) {
    this.project = project;
  }

  public static XmlElementFactory getInstance(Project project) {
    return new XmlElementFactory(project);
  }

  public XmlTag createTagFromText(CharSequence text) {
    XmlFile file = (XmlFile) PsiFileFactory.getInstance(project).createFileFromText("dummy.xml", XmlFileType.INSTANCE, text);
    XmlTag tag = file.getRootTag();
    if (tag == null) throw new IllegalArgumentException("No tag in: " + text);
    return tag;
  }
}
