package com.intellij.liquibase.orm.db

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import liquibase.database.Database
import liquibase.database.core.DB2Database
import liquibase.database.core.H2Database
import liquibase.database.core.HsqlDatabase
import liquibase.database.core.MSSQLDatabase
import liquibase.database.core.MariaDBDatabase
import liquibase.database.core.MockDatabase
import liquibase.database.core.MySQLDatabase
import liquibase.database.core.OracleDatabase
import liquibase.database.core.PostgresDatabase

/**
 * A new Liquibase database of this type's dialect, without a connection. Types Liquibase does not
 * know give a [MockDatabase].
 */
fun DbType.toDatabase(): Database = when (DbType.getMainType(this)) {
  DbType.H2 -> H2Database()
  DbType.HSQL -> HsqlDatabase()
  DbType.MYSQL -> MySQLDatabase()
  DbType.MARIA -> MariaDBDatabase()
  DbType.POSTGRES -> PostgresDatabase()
  DbType.MSSQL -> MSSQLDatabase()
  DbType.ORACLE -> OracleDatabase()
  DbType.DB2 -> DB2Database()
  else -> MockDatabase()
}
