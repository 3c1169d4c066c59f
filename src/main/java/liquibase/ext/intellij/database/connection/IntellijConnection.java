/*
 * Connects Liquibase to a model by URL. open takes the generation context id from the URL, parses
 * it as a UUID and fetches the context from the registry. The project, main DbType and generator
 * getters all read that context, so they work only after open. The remaining JDBC members return
 * fixed values or do nothing, since no SQL is ever run.
 */
package liquibase.ext.intellij.database.connection;

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;
import com.intellij.liquibase.orm.LiquibaseGenerationContext;
import com.intellij.liquibase.orm.LiquibaseGenerationContextRegistry;
import com.intellij.liquibase.orm.ddl.LiquibaseGenerator;
import com.intellij.openapi.project.Project;

import java.sql.Driver;
import java.util.Properties;
import java.util.UUID;

import liquibase.database.Database;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.DatabaseException;

/**
 * The connection to the entity model of a generation context, opened by the URL
 * {@code jpab?generationContext=<id>}. It runs no SQL: the model is read by the snapshot generators.
 */
public class IntellijConnection extends JdbcConnection {
  public static final String URL_PREFIX = "jpab?";
  private static final String CONTEXT_PARAMETER = "generationContext=";

  private String url;
  private LiquibaseGenerationContext generationContext;

  @Override
  public int getPriority() {
    return PRIORITY_DATABASE;
  }

  @Override
  public boolean supports(String url) {
    return url != null && url.startsWith(URL_PREFIX);
  }

  /**
   * Throws when the URL names no registered context.
   */
  @Override
  public void open(String url, Driver driverObject, Properties driverProperties) throws DatabaseException {
    // For "jpab?generationContext=<id>&other=1", the text after the parameter name is split at the
    // first "&", leaving "<id>".
    int start = url.indexOf(CONTEXT_PARAMETER);
    if (start < 0) throw new DatabaseException("No generation context in " + url);
    String id = url.substring(start + CONTEXT_PARAMETER.length()).split("&", 2)[0];
    this.url = url;
    // An id that is not a valid UUID makes UUID.fromString throw IllegalArgumentException.
    this.generationContext = LiquibaseGenerationContextRegistry.INSTANCE.get(UUID.fromString(id));
  }

  public LiquibaseGenerationContext getGenerationContext() {
    return generationContext;
  }

  public Project getProject() {
    // Before open the context is null, so this and the getters below fail.
    return generationContext.getProject();
  }

  public DbType getDbType() {
    return generationContext.getMainDbType();
  }

  public LiquibaseGenerator getLiquibaseGenerator() {
    // The generator is the one for the context's main DbType.
    return generationContext.getGenerator(getDbType());
  }

  @Override
  public void attached(Database database) {
  }

  @Override
  public String getDatabaseProductName() {
    return "ORM model";
  }

  @Override
  public String getDatabaseProductVersion() {
    // The model has no product version; every version member reports zero.
    return "0";
  }

  @Override
  public int getDatabaseMajorVersion() {
    return 0;
  }

  @Override
  public int getDatabaseMinorVersion() {
    return 0;
  }

  @Override
  public String getURL() {
    return url;
  }

  @Override
  public String getConnectionUserName() {
    return null;
  }

  @Override
  public String getCatalog() {
    return null;
  }

  @Override
  public String nativeSQL(String sql) {
    return sql;
  }

  @Override
  public boolean getAutoCommit() {
    return true;
  }

  @Override
  public void setAutoCommit(boolean autoCommit) {
  }

  @Override
  public void commit() {
  }

  @Override
  public void rollback() {
  }

  @Override
  public void close() {
  }

  @Override
  public boolean isClosed() {
    return false;
  }

  @Override
  public boolean equals(Object obj) {
    // Identity equality: two connections opened on the same URL are still different.
    return this == obj;
  }

  @Override
  public int hashCode() {
    // The identity hash matches the identity equals above.
    return System.identityHashCode(this);
  }
}
