// Stand-in for the IDE host: an entity of some ORM framework.
package com.intellij.jpa.jpb.model.orm.model;

import com.intellij.psi.PsiClass;
import com.intellij.psi.SmartPsiElementPointer;

public interface OrmEntity {
  String getName();

  SmartPsiElementPointer<PsiClass> getClassPsiPointer();

  OrmEntity getParent();

  OrmFramework getOrmFramework();
}
