// Stand-in for the IDE host: a Java class, from the project's sources or the class path.
package com.intellij.psi;

public interface PsiClass extends PsiMember {
  PsiClass[] EMPTY_ARRAY = new PsiClass[0];

  String getQualifiedName();

  PsiClass getSuperClass();

  PsiField[] getFields();

  PsiField findFieldByName(String name, boolean checkBases);

  boolean isInheritor(PsiClass baseClass, boolean checkDeep);
}
