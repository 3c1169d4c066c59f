// Stand-in for the IDE host: the connection settings of a Database tool data source.
package com.intellij.database.dataSource;

public final class LocalDataSource {
  private final String name;
  private final String url;
  private final String username;
  private final String driverClass;

  public LocalDataSource(String name, String url, String username, String driverClass) {
    this.name = name;
    this.url = url;
    this.username = username;
    this.driverClass = driverClass;
  }

  public String getName() { return name; }
  public String getUrl() { return url; }
  public String getUsername() { return username; }
  public String getDriverClass() { return driverClass; }
}
