// Stand-in for the IDE host: SQL dialect traits of a database.
package com.intellij.jpa.jpb.model.backend.ed.ddl;

public class DbDialect {
}
