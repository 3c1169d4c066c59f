// Stand-in for the IDE host: a Java source file, parsed with JavaParser into its classes.
package com.intellij.psi.impl;

import com.github.javaparser.JavaParser;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;

import java.util.ArrayList;
import java.util.List;

public class PsiJavaFileImpl extends PsiFileImpl {
  private CompilationUnit unit;
  private PsiClass[] classes;
  private long parsedStamp = -1;

  PsiJavaFileImpl(Project project, String name, VirtualFile virtualFile) {
    super(project, name, virtualFile);
  }

  private void ensureParsed() {
    if (parsedStamp == getModificationStamp()) return;
    ParserConfiguration configuration = new ParserConfiguration().setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_17);
    // When JavaParser yields no unit, the file has no classes and an empty package here, unlike
    // IntelliJ, whose parser keeps classes around syntax errors.
    unit = new JavaParser(configuration).parse(getText()).getResult().orElse(null);
    parsedStamp = getModificationStamp();
    List<PsiClass> result = new ArrayList<>();
    if (unit != null) for (TypeDeclaration<?> type : unit.getTypes()) result.add(new PsiClassImpl(this, type, null));
    classes = result.toArray(PsiClass.EMPTY_ARRAY);
  }

  /** The parsed source, or null when it does not parse. */
  public CompilationUnit getCompilationUnit() {
    ensureParsed();
    return unit;
  }

  public String getPackageName() {
    CompilationUnit cu = getCompilationUnit();
    return cu == null ? "" : cu.getPackageDeclaration().map(p -> p.getNameAsString()).orElse("");
  }

  public PsiClass[] getClasses() {
    ensureParsed();
    return classes == null ? PsiClass.EMPTY_ARRAY : classes.clone();
  }

  /** The offset in the text of a line and column as JavaParser counts them (from 1). */
  int offsetOf(int line, int column) {
    String text = getText();
    int offset = 0;
    for (int i = 1; i < line && offset >= 0; i++) offset = text.indexOf('\n', offset) + 1;
    return Math.min(offset + column - 1, text.length());
  }

  @Override
  public Language getLanguage() {
    return Language.JAVA;
  }
}
