// Stand-in for the IDE host: a fix offered on a problem in a file.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

public interface LocalQuickFix {
  String getFamilyName();

  default String getName() {
    return getFamilyName();
  }

  void applyFix(Project project, ProblemDescriptor descriptor);
}
