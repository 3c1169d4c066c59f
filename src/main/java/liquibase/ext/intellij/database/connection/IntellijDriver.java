/*
 * Handles model URLs for Liquibase. It accepts the same "jpab?" prefix that IntellijConnection
 * supports, and the remaining members return fixed values.
 */
package liquibase.ext.intellij.database.connection;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The driver Liquibase loads for model URLs. It opens no JDBC connection: {@link IntellijConnection}
 * reads the model itself.
 */
public class IntellijDriver implements Driver {
  @Override
  public Connection connect(String url, Properties info) {
    // Returns null for every URL; in the JDBC contract a null result means this driver makes no
    // connection.
    return null;
  }

  @Override
  public boolean acceptsURL(String url) {
    return url != null && url.startsWith(IntellijConnection.URL_PREFIX);
  }

  @Override
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  @Override
  public int getMajorVersion() {
    return 1;
  }

  @Override
  public int getMinorVersion() {
    return 0;
  }

  @Override
  public boolean jdbcCompliant() {
    return false;
  }

  @Override
  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    // The driver has no logger to offer.
    throw new SQLFeatureNotSupportedException();
  }
}
