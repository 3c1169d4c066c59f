// Stand-in for the IDE host: the Oracle family of database types.
package com.intellij.jpa.jpb.model.core.model.dbtype;

public class OracleType extends DbType {
  OracleType(String id, String caption, String liquibaseDbms, String defaultSchema, String driver, DbType mainType) {
    super(id, caption, liquibaseDbms, defaultSchema, driver, mainType);
  }
}
