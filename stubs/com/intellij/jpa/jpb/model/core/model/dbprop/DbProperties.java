// Stand-in for the IDE host: connection properties of a database.
package com.intellij.jpa.jpb.model.core.model.dbprop;

import com.intellij.jpa.jpb.model.core.model.DataStore;
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType;
import com.intellij.openapi.project.Project;

import java.nio.file.Path;
import java.util.Objects;

public abstract class DbProperties {
  private final DbType type;
  private String url;
  private String user;
  private String password;
  private String driver;
  private String currentSchema;
  private DataStore dataStore;

  protected DbProperties(DbType type) { this.type = type; }

  /** Properties of the type the JDBC URL names. */
  public static DbProperties create(String url, String user, String password) {
    DbType type = DbType.fromUrl(url);
    DbProperties p;
    if (type == DbType.H2) p = new H2DbProperties();
    else if (type == DbType.HSQL) p = new HsqlFileDbProperties();
    else if (type instanceof com.intellij.jpa.jpb.model.core.model.dbtype.MysqlType) p = new MySqlDbProperties();
    else if (type == DbType.UNKNOWN) p = new UnknownDbProperties();
    else p = new GenericDbProperties(type);
    p.setUrl(url);
    p.setUser(user);
    p.setPassword(password);
    return p;
  }

  /** Resolves a relative H2 file path against the project folder. */
  public static DbProperties prepareDbProperties(Project project, DbProperties properties) {
    if (!(properties instanceof H2DbProperties) || properties.url == null) return properties;
    String prefix = properties.url.startsWith("jdbc:h2:file:") ? "jdbc:h2:file:" : "jdbc:h2:";
    String rest = properties.url.substring(prefix.length());
    if (!(rest.startsWith("./") || rest.startsWith("../"))) return properties;
    DbProperties copy = create(prefix + Path.of(project.getBasePath()).resolve(rest).normalize(), properties.user, properties.password);
    copy.driver = properties.driver;
    copy.currentSchema = properties.currentSchema;
    copy.dataStore = properties.dataStore;
    return copy;
  }

  public DbType getType() { return type; }
  public String getUrl() { return url; }
  public void setUrl(String url) { this.url = url; }
  public String getUser() { return user; }
  public void setUser(String user) { this.user = user; }
  public String getPassword() { return password; }
  public void setPassword(String password) { this.password = password; }
  public String getDriver() { return driver != null ? driver : type.getDriver(); }
  public void setDriver(String driver) { this.driver = driver; }
  public String getCurrentSchema() { return currentSchema; }
  public void setCurrentSchema(String currentSchema) { this.currentSchema = currentSchema; }
  public DataStore getDataStore() { return dataStore; }
  public void setDataStore(DataStore dataStore) { this.dataStore = dataStore; }

  /** The database name: the last path element of the URL, without its parameters. */
  public String getDatabaseName() {
    if (url == null) return "";
    String s = url.split("[;?]", 2)[0];
    int i = Math.max(s.lastIndexOf('/'), s.lastIndexOf(':'));
    return s.substring(i + 1);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof DbProperties p) || o.getClass() != getClass()) return false;
    return type == p.type && Objects.equals(url, p.url) && Objects.equals(user, p.user) && Objects.equals(password, p.password)
           && Objects.equals(getDriver(), p.getDriver()) && Objects.equals(currentSchema, p.currentSchema);
  }

  @Override
  public int hashCode() { return Objects.hash(type, url, user); }
}
