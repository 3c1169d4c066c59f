// Stand-in for the IDE host: connection properties of a Unknown database.
package com.intellij.jpa.jpb.model.core.model.dbprop;

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;

public class UnknownDbProperties extends DbProperties {
  public UnknownDbProperties() { super(DbType.UNKNOWN); }
}
