// Stand-in for the IDE host: a Java class: a type declaration of a source file, or a compiled class found on the class path.
package com.intellij.psi.impl;

import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class PsiClassImpl extends PsiNode implements PsiClass {
  private final Project project;
  private final PsiJavaFileImpl file;
  private final TypeDeclaration<?> declaration;
  private final PsiClassImpl containingClass;
  private final String qualifiedName;
  private PsiField[] fields;

  PsiClassImpl(PsiJavaFileImpl file, TypeDeclaration<?> declaration, PsiClassImpl containingClass) {
    this.project = file.getProject();
    this.file = file;
    this.declaration = declaration;
    this.containingClass = containingClass;
    String prefix = containingClass != null ? containingClass.getQualifiedName() : file.getPackageName();
    qualifiedName = prefix.isEmpty() ? declaration.getNameAsString() : prefix + "." + declaration.getNameAsString();
  }

  /** A compiled class, known by its name. */
  public PsiClassImpl(Project project, String qualifiedName) {
    this.project = project;
    this.file = null;
    this.declaration = null;
    this.containingClass = null;
    this.qualifiedName = qualifiedName;
  }

  @Override
  public String getName() {
    return qualifiedName.substring(qualifiedName.lastIndexOf('.') + 1);
  }

  @Override
  public String getQualifiedName() {
    return qualifiedName;
  }

  @Override
  public PsiClass getContainingClass() {
    return containingClass;
  }

  @Override
  public Project getProject() {
    return project;
  }

  /**
   * A compiled class has no file here and gives null, unlike IntelliJ, where a compiled class lies
   * in its class file.
   */
  @Override
  public PsiFile getContainingFile() {
    return file;
  }

  @Override
  public PsiElement getParent() {
    return containingClass != null ? containingClass : file;
  }

  @Override
  public String getText() {
    return declaration == null ? "" : getTextRange().substring(file.getText());
  }

  TextRange rangeOf(Node node) {
    return node.getRange().map(r -> new TextRange(file.offsetOf(r.begin.line, r.begin.column), file.offsetOf(r.end.line, r.end.column) + 1)).orElse(new TextRange(0, 0));
  }

  @Override
  public TextRange getTextRange() {
    return declaration == null ? new TextRange(0, 0) : rangeOf(declaration);
  }

  @Override
  public int getTextOffset() {
    return declaration == null ? 0 : rangeOf(declaration.getName()).getStartOffset();
  }

  @Override
  public Language getLanguage() {
    return Language.JAVA;
  }

  @Override
  public boolean isValid() {
    return file == null || file.isValid() && (containingClass != null ? containingClass.isValid() : List.of(file.getClasses()).contains(this));
  }

  @Override
  public boolean isWritable() {
    return file != null && file.isWritable();
  }

  @Override
  public void navigate(boolean requestFocus) {
    if (file != null) file.navigateTo(getTextOffset(), requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return file != null && file.getVirtualFile() != null;
  }

  /** A class or interface nested in this one. */
  public PsiClassImpl findInnerClass(String name) {
    if (declaration == null) return null;
    for (BodyDeclaration<?> member : declaration.getMembers()) {
      if (member instanceof TypeDeclaration<?> type && type.getNameAsString().equals(name)) return new PsiClassImpl(file, type, this);
    }
    return null;
  }

  @Override
  public PsiClass getSuperClass() {
    if (declaration == null) {
      Class<?> c = JavaPsiFacade.loadClass(qualifiedName);
      // A compiled interface has no Java superclass, so this gives null here, unlike IntelliJ,
      // which gives java.lang.Object for any interface.
      return c == null || c.getSuperclass() == null ? null : find(c.getSuperclass().getName());
    }
    if (declaration instanceof ClassOrInterfaceDeclaration c && !c.isInterface() && !c.getExtendedTypes().isEmpty()) {
      return resolve(c.getExtendedTypes(0));
    }
    // An enum or record declared in source falls through to java.lang.Object here, unlike
    // IntelliJ, which gives java.lang.Enum or java.lang.Record.
    return qualifiedName.equals("java.lang.Object") ? null : find("java.lang.Object");
  }

  private List<PsiClass> supers() {
    List<PsiClass> result = new ArrayList<>();
    PsiClass superClass = getSuperClass();
    if (superClass != null) result.add(superClass);
    if (declaration == null) {
      Class<?> c = JavaPsiFacade.loadClass(qualifiedName);
      if (c != null) for (Class<?> i : c.getInterfaces()) addIfNotNull(result, find(i.getName()));
    }
    else if (declaration instanceof ClassOrInterfaceDeclaration c) {
      for (ClassOrInterfaceType type : c.isInterface() ? c.getExtendedTypes() : c.getImplementedTypes()) addIfNotNull(result, resolve(type));
    }
    return result;
  }

  private static void addIfNotNull(List<PsiClass> list, PsiClass psiClass) {
    if (psiClass != null) list.add(psiClass);
  }

  private PsiClass find(String name) {
    return JavaPsiFacade.getInstance(project).findClass(name, GlobalSearchScope.allScope(project));
  }

  /** The class a type names, looked up as the Java rules of the file say: nested, imported, same package, on demand, java.lang. */
  private PsiClass resolve(ClassOrInterfaceType type) {
    String name = type.getNameWithScope();
    String first = name.contains(".") ? name.substring(0, name.indexOf('.')) : name;
    String rest = name.substring(first.length());
    List<String> candidates = new ArrayList<>();
    for (PsiClassImpl c = this; c != null; c = c.containingClass) candidates.add(c.qualifiedName + "." + first);
    for (PsiClass top : file.getClasses()) if (top.getName().equals(first)) candidates.add(top.getQualifiedName());
    if (file.getCompilationUnit() != null) {
      for (ImportDeclaration i : file.getCompilationUnit().getImports()) {
        if (!i.isStatic() && !i.isAsterisk() && i.getName().getIdentifier().equals(first)) candidates.add(i.getNameAsString());
      }
    }
    String pkg = file.getPackageName();
    candidates.add(pkg.isEmpty() ? first : pkg + "." + first);
    if (file.getCompilationUnit() != null) {
      for (ImportDeclaration i : file.getCompilationUnit().getImports()) if (!i.isStatic() && i.isAsterisk()) candidates.add(i.getNameAsString() + "." + first);
    }
    candidates.add("java.lang." + first);
    for (String candidate : candidates) {
      PsiClass found = find(candidate + rest);
      if (found != null) return found;
    }
    return name.contains(".") ? find(name) : null;
  }

  @Override
  public PsiField[] getFields() {
    if (fields == null) {
      List<PsiField> result = new ArrayList<>();
      if (declaration != null) {
        for (FieldDeclaration field : declaration.getFields()) {
          for (VariableDeclarator variable : field.getVariables()) result.add(new PsiFieldImpl(this, variable.getNameAsString(), variable.getTypeAsString(), variable));
        }
      }
      else {
        Class<?> c = JavaPsiFacade.loadClass(qualifiedName);
        // Reflection also yields synthetic fields, and the type name drops generic arguments,
        // unlike IntelliJ, which hides synthetic members and keeps the generic type.
        if (c != null) for (Field field : c.getDeclaredFields()) result.add(new PsiFieldImpl(this, field.getName(), field.getType().getTypeName(), null));
      }
      fields = result.toArray(PsiField[]::new);
    }
    return fields.clone();
  }

  @Override
  public PsiField findFieldByName(String name, boolean checkBases) {
    for (PsiField field : getFields()) if (field.getName().equals(name)) return field;
    if (!checkBases) return null;
    for (PsiClass base : supers()) {
      PsiField field = base.findFieldByName(name, true);
      if (field != null) return field;
    }
    return null;
  }

  @Override
  public boolean isInheritor(PsiClass baseClass, boolean checkDeep) {
    for (PsiClass base : supers()) {
      if (base.getQualifiedName().equals(baseClass.getQualifiedName())) return true;
      if (checkDeep && base.isInheritor(baseClass, true)) return true;
    }
    return false;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof PsiClassImpl c && c.qualifiedName.equals(qualifiedName) && c.file == file && (declaration == null || c.declaration == declaration);
  }

  @Override
  public int hashCode() {
    return qualifiedName.hashCode();
  }

  @Override
  public String toString() {
    return "PsiClass:" + qualifiedName;
  }
}
