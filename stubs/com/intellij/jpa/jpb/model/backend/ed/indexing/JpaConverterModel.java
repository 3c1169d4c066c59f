// Stand-in for the IDE host: a JPA AttributeConverter of an attribute.
package com.intellij.jpa.jpb.model.backend.ed.indexing;

import com.intellij.psi.PsiClass;

public class JpaConverterModel {
  private final PsiClass typeClass;
  private final String dbTypeFqn;

  public JpaConverterModel(PsiClass typeClass, String dbTypeFqn) {
    this.typeClass = typeClass;
    this.dbTypeFqn = dbTypeFqn;
  }

  public PsiClass getTypeClass() { return typeClass; }
  public String getDbTypeFqn() { return dbTypeFqn; }
}
