// Stand-in for the IDE host: properties of an empty database of a given type.
package com.intellij.jpa.jpb.model.core.model.dbprop;

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;

public class MockDbProperties extends DbProperties {
  public MockDbProperties(DbType type) {
    super(type);
    setUrl("offline:" + type.getLiquibaseDbms());
  }
}
