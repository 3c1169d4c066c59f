// Stand-in for the IDE host: JDBC connections.
package com.intellij.jpa.jpb.model.util;

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties;
import com.intellij.jpa.jpb.model.dbdrivers.DbDriversManager;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public final class DbUtils {
  /** The folder where native libraries of JDBC drivers are looked up. */
  public static final String NATIVE_LIBS_ROOT = System.getProperty("java.library.path", "").split(File.pathSeparator)[0];

  public static Connection openConnection(Project project, DbProperties properties) throws SQLException, ClassNotFoundException {
    String driver = properties.getDriver();
    if (driver != null && !driver.isEmpty()) DbDriversManager.getInstance(project).loadDriver(driver);
    return DriverManager.getConnection(properties.getUrl(), properties.getUser(), properties.getPassword());
  }
}
