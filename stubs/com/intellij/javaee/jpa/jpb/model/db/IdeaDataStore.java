// Stand-in for the IDE host: the data store of a Database tool data source.
package com.intellij.javaee.jpa.jpb.model.db;

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties;
import com.intellij.jpa.jpb.model.model.CustomDataStore;

public class IdeaDataStore extends CustomDataStore {
  public IdeaDataStore(String id, String name, DbProperties dbProperties) {
    super(id, name, dbProperties, id);
  }

  public String getImplicitSchemaName() { return null; }
}
