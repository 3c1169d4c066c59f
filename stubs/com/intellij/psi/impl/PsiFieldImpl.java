// Stand-in for the IDE host: a field of a class, from its source declaration or its compiled class.
package com.intellij.psi.impl;

import com.github.javaparser.ast.body.VariableDeclarator;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiType;

public class PsiFieldImpl extends PsiNode implements PsiField {
  private final PsiClassImpl owner;
  private final String name;
  private final String type;
  private final VariableDeclarator declaration;

  PsiFieldImpl(PsiClassImpl owner, String name, String type, VariableDeclarator declaration) {
    this.owner = owner;
    this.name = name;
    this.type = type;
    this.declaration = declaration;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public PsiType getType() {
    return new PsiType(type);
  }

  @Override
  public PsiClass getContainingClass() {
    return owner;
  }

  @Override
  public Project getProject() {
    return owner.getProject();
  }

  @Override
  public PsiFile getContainingFile() {
    return owner.getContainingFile();
  }

  @Override
  public PsiElement getParent() {
    return owner;
  }

  /**
   * The range is that of the declarator, from the name to the end of any initializer, so
   * modifiers, type and semicolon fall outside, unlike IntelliJ, whose field range covers them.
   */
  @Override
  public TextRange getTextRange() {
    return declaration == null ? new TextRange(0, 0) : owner.rangeOf(declaration);
  }

  @Override
  public int getTextOffset() {
    return getTextRange().getStartOffset();
  }

  @Override
  public String getText() {
    return declaration == null ? "" : getTextRange().substring(getContainingFile().getText());
  }

  @Override
  public Language getLanguage() {
    return Language.JAVA;
  }

  @Override
  public boolean isValid() {
    return owner.isValid();
  }

  @Override
  public boolean isWritable() {
    return owner.isWritable();
  }

  @Override
  public void navigate(boolean requestFocus) {
    if (getContainingFile() instanceof PsiFileImpl file) file.navigateTo(getTextOffset(), requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return owner.canNavigate();
  }

  @Override
  public String toString() {
    return "PsiField:" + name;
  }
}
