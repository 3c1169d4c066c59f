// Stand-in for the IDE host: an attribute of an ORM entity.
package com.intellij.jpa.jpb.model.orm.model;

public interface OrmEntityAttribute {
  String getName();

  OrmFramework getOrmFramework();
}
