// Stand-in for the IDE host: data source helpers.
package com.intellij.database.dataSource;

import com.intellij.database.psi.DbDataSource;

public final class DataSourceFun {
  public static LocalDataSource getLocalDataSource(DbDataSource source) { return source.getDataSource(); }
}
