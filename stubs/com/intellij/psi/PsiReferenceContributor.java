// Stand-in for the IDE host: registers reference providers; registered in plugin.xml as psi.referenceContributor.
package com.intellij.psi;

public abstract class PsiReferenceContributor {
  public abstract void registerReferenceProviders(PsiReferenceRegistrar registrar);
}
