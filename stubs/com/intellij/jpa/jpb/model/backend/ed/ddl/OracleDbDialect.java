// Stand-in for the IDE host: the Oracle SQL dialect.
package com.intellij.jpa.jpb.model.backend.ed.ddl;

public class OracleDbDialect extends DbDialect {
  public static final OracleDbDialect INSTANCE = new OracleDbDialect();
}
