// Stand-in for the IDE host: an ORM entity backed by a JPA entity of the model.
package com.intellij.jpa.jpb.model.orm.jpa.model;

import com.intellij.jpa.jpb.model.model.Entity;
import com.intellij.jpa.jpb.model.orm.model.OrmEntity;

public interface JpaOrmEntity extends OrmEntity {
  Entity getEntity();
}
