// Stand-in for the IDE host: connection properties of a MySql database.
package com.intellij.jpa.jpb.model.core.model.dbprop;

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;

public class MySqlDbProperties extends DbProperties {
  public MySqlDbProperties() { super(DbType.MYSQL); }
}
