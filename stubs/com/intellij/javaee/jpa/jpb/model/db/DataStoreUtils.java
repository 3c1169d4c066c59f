// Stand-in for the IDE host: data store helpers.
package com.intellij.javaee.jpa.jpb.model.db;

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties;
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;

public final class DataStoreUtils {
  public static String getDefaultSchemaName(DbProperties properties) {
    DbType type = DbType.getMainType(properties.getType());
    if (type == DbType.MYSQL || type == DbType.MARIA) return properties.getDatabaseName();
    if (type == DbType.ORACLE && properties.getUser() != null) return properties.getUser().toUpperCase();
    return type.getDefaultSchema();
  }
}
