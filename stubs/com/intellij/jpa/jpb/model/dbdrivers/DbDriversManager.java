// Stand-in for the IDE host: JDBC drivers, loaded from the host's class path.
package com.intellij.jpa.jpb.model.dbdrivers;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

@Service(Service.Level.PROJECT)
public final class DbDriversManager {
  public DbDriversManager(Project project) {}

  public static DbDriversManager getInstance(Project project) { return project.getService(DbDriversManager.class); }

  public static String getMssqlAuthLibUrl() {
    return "https://learn.microsoft.com/sql/connect/jdbc/download-microsoft-jdbc-driver-for-sql-server";
  }

  public Class<?> loadDriver(String className) throws ClassNotFoundException {
    return Class.forName(className, true, getCompleteClassLoader(className));
  }

  /** The drivers share the host's class path, so none needs a class loader of its own. */
  public boolean isDriverNeedToWrap(String className) { return false; }

  public ClassLoader getCompleteClassLoader(String className) { return DbDriversManager.class.getClassLoader(); }
}
