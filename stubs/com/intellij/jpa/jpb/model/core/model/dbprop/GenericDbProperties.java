// Stand-in for the IDE host: connection properties of a database with no special handling.
package com.intellij.jpa.jpb.model.core.model.dbprop;

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;

public class GenericDbProperties extends DbProperties {
  public GenericDbProperties(DbType type) { super(type); }
}
