// Stand-in for the IDE host: reformats XML (indents nested tags by four spaces, wraps attributes when the XML settings say so);
// other text is left as it is.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.XmlFormatter;

public final class CodeStyleManager {
  private final Project project;

  private CodeStyleManager(Project project) {
    this.project = project;
  }

  public static CodeStyleManager getInstance(Project project) {
    return new CodeStyleManager(project);
  }

  public Project getProject() {
    return project;
  }

  public PsiElement reformat(PsiElement element) {
    XmlFormatter.format(project, element);
    return element;
  }
}
