// Stand-in for the IDE host: the work of a code insight action on the file of an editor.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface CodeInsightActionHandler {
  void invoke(Project project, Editor editor, PsiFile psiFile);

  default boolean startInWriteAction() {
    return true;
  }
}
