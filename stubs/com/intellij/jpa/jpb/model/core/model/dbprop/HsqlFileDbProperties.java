// Stand-in for the IDE host: connection properties of an HSQLDB database.
package com.intellij.jpa.jpb.model.core.model.dbprop;

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;

public class HsqlFileDbProperties extends DbProperties {
  public HsqlFileDbProperties() { super(DbType.HSQL); }

  /** A ";name=value" parameter of the URL. */
  public String getConnectionParam(String name) {
    String url = getUrl();
    if (url == null) return null;
    String value = null;
    for (String part : url.split(";")) {
      int eq = part.indexOf('=');
      if (eq > 0 && part.substring(0, eq).trim().equalsIgnoreCase(name)) value = part.substring(eq + 1).trim();
    }
    return value;
  }
}
