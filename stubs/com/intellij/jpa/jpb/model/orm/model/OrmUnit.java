// Stand-in for the IDE host: a persistence unit, the entities of one module.
package com.intellij.jpa.jpb.model.orm.model;

import com.intellij.openapi.module.Module;

import java.util.Collection;

public interface OrmUnit {
  String getName();

  Module getModule();

  Collection<OrmEntity> getEntities();

  OrmFramework getOrmFramework();

  String getPresentableName();
}
