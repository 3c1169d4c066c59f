// Stand-in for the IDE host: an in-memory Java type; its type is the text, with a java.lang class name made qualified, once the Java parser reads it as a type.
package com.intellij.psi.impl;

import com.github.javaparser.ParseProblemException;
import com.github.javaparser.StaticJavaParser;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeCodeFragment;

public class PsiTypeCodeFragmentImpl extends PsiFileImpl implements PsiTypeCodeFragment {
  private VisibilityChecker visibilityChecker;

  public PsiTypeCodeFragmentImpl(Project project, String text) {
    super(project, "fragment.java", null);
    parse(text);
  }

  @Override
  public PsiType getType() throws TypeSyntaxException, NoTypeException {
    commit();
    String text = getText().trim();
    if (text.isEmpty()) throw new NoTypeException();
    try {
      StaticJavaParser.parseType(text);
    } catch (ParseProblemException e) {
      throw new TypeSyntaxException();
    }
    boolean simple = text.chars().allMatch(Character::isJavaIdentifierPart);
    return new PsiType(simple && JavaPsiFacade.loadClass("java.lang." + text) != null ? "java.lang." + text : text);
  }

  @Override
  public void setVisibilityChecker(VisibilityChecker checker) {
    visibilityChecker = checker;
  }

  @Override
  public Language getLanguage() {
    return Language.JAVA;
  }
}
