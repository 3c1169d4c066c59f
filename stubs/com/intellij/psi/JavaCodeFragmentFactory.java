// Stand-in for the IDE host: makes in-memory Java code fragments.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.PsiTypeCodeFragmentImpl;

public final class JavaCodeFragmentFactory {
  private final Project project;

  private JavaCodeFragmentFactory(Project project) {
    this.project = project;
  }

  public static JavaCodeFragmentFactory getInstance(Project project) {
    return new JavaCodeFragmentFactory(project);
  }

  public PsiTypeCodeFragment createTypeCodeFragment(String text, PsiElement context, boolean isPhysical, int flags) {
    // Ignores context, isPhysical and flags, which the IntelliJ factory uses.
    return new PsiTypeCodeFragmentImpl(project, text);
  }
}
