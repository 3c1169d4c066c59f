// Stand-in for the IDE host: a database type.
package com.intellij.jpa.jpb.model.core.model.dbtype;

import java.util.ArrayList;
import java.util.List;

public class DbType {
  private static final List<DbType> ALL = new ArrayList<>();

  public static final DbType H2 = new DbType("h2", "H2", "h2", "PUBLIC", "org.h2.Driver", null);
  public static final DbType HSQL = new DbType("hsqldb", "HSQLDB", "hsqldb", "PUBLIC", "org.hsqldb.jdbc.JDBCDriver", null);
  public static final DbType MYSQL = new MysqlType("mysql", "MySQL", "mysql", null, "com.mysql.cj.jdbc.Driver", null);
  public static final DbType MYSQL_51 = new MysqlType("mysql_51", "MySQL 5.1", "mysql", null, "com.mysql.jdbc.Driver", MYSQL);
  public static final DbType MARIA = new DbType("mariadb", "MariaDB", "mariadb", null, "org.mariadb.jdbc.Driver", null);
  public static final DbType POSTGRES = new DbType("postgres", "PostgreSQL", "postgresql", "public", "org.postgresql.Driver", null);
  public static final DbType MSSQL = new DbType("mssql", "Microsoft SQL Server", "mssql", "dbo", "com.microsoft.sqlserver.jdbc.SQLServerDriver", null);
  public static final DbType ORACLE = new OracleType("oracle", "Oracle", "oracle", null, "oracle.jdbc.OracleDriver", null);
  public static final DbType ORACLE_SID = new OracleType("oracle_sid", "Oracle (SID)", "oracle", null, "oracle.jdbc.OracleDriver", ORACLE);
  public static final DbType DB2 = new DbType("db2", "DB2", "db2", null, "com.ibm.db2.jcc.DB2Driver", null);
  public static final DbType UNKNOWN = new DbType("unknown", "Unknown", "none", null, "", null);
  public static final DbType COMMON_RELATIONAL = new DbType("common", "Common relational", "all", null, "", null);

  public static final List<DbType> uniqueMainTypes = List.of(H2, HSQL, MYSQL, MARIA, POSTGRES, MSSQL, ORACLE, DB2);

  private final String id;
  private final String caption;
  private final String liquibaseDbms;
  private final String defaultSchema;
  private final String driver;
  private final DbType mainType;

  protected DbType(String id, String caption, String liquibaseDbms, String defaultSchema, String driver, DbType mainType) {
    this.id = id;
    this.caption = caption;
    this.liquibaseDbms = liquibaseDbms;
    this.defaultSchema = defaultSchema;
    this.driver = driver;
    this.mainType = mainType;
    ALL.add(this);
  }

  public String getId() { return id; }
  public String getCaption() { return caption; }
  public String getLiquibaseDbms() { return liquibaseDbms; }
  public String getDefaultSchema() { return defaultSchema; }
  public String getDriver() { return driver; }

  public static DbType getMainType(DbType type) { return type.mainType != null ? type.mainType : type; }
  public static List<DbType> getUniqueMainTypes() { return uniqueMainTypes; }
  public static String getLiquibaseDbmsId(DbType type) { return type.liquibaseDbms; }

  public static List<DbType> allTypes(boolean withCommon) {
    List<DbType> result = new ArrayList<>(ALL);
    result.remove(UNKNOWN);
    if (!withCommon) result.remove(COMMON_RELATIONAL);
    return result;
  }

  /** The type with the given id, or else the type of the given JDBC URL. */
  public static DbType parse(String id, String url) {
    for (DbType type : ALL) {
      if (type.id.equals(id)) return type;
    }
    return url == null ? null : fromUrl(url);
  }

  public static DbType fromUrl(String url) {
    String u = url.toLowerCase();
    if (u.startsWith("jdbc:h2:")) return H2;
    if (u.startsWith("jdbc:hsqldb:")) return HSQL;
    if (u.startsWith("jdbc:mysql:")) return MYSQL;
    if (u.startsWith("jdbc:mariadb:")) return MARIA;
    if (u.startsWith("jdbc:postgresql:")) return POSTGRES;
    if (u.startsWith("jdbc:sqlserver:")) return MSSQL;
    if (u.startsWith("jdbc:oracle:")) return u.matches("jdbc:oracle:thin:@[^/]*:\\d+:\\w+.*") ? ORACLE_SID : ORACLE;
    if (u.startsWith("jdbc:db2:")) return DB2;
    return UNKNOWN;
  }

  @Override
  public String toString() { return caption; }
}
