// Stand-in for the IDE host: connection properties of a H2 database.
package com.intellij.jpa.jpb.model.core.model.dbprop;

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;

public class H2DbProperties extends DbProperties {
  public H2DbProperties() { super(DbType.H2); }
}
