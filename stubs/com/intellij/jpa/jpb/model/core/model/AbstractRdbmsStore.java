// Stand-in for the IDE host: a data store reached over JDBC.
package com.intellij.jpa.jpb.model.core.model;

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties;

public abstract class AbstractRdbmsStore extends DataStore {
  private final DbProperties dbProperties;

  protected AbstractRdbmsStore(String id, String name, DbProperties dbProperties) {
    super(id, name);
    this.dbProperties = dbProperties;
    dbProperties.setDataStore(this);
  }

  public DbProperties getDbProperties() { return dbProperties; }

  @Override
  public boolean isValid() { return dbProperties.getUrl() != null; }
}
