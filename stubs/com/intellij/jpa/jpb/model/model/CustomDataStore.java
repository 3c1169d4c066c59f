// Stand-in for the IDE host: a data store that names a Database tool data source as its parent.
package com.intellij.jpa.jpb.model.model;

import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore;
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties;

public class CustomDataStore extends AbstractRdbmsStore {
  private final String parentId;

  public CustomDataStore(String id, String name, DbProperties dbProperties, String parentId) {
    super(id, name, dbProperties);
    this.parentId = parentId;
  }

  public String getParentId() { return parentId; }
  public String getIdeaDbName() { return null; }
  public String getCustomSchemaName() { return getDbProperties().getCurrentSchema(); }
}
