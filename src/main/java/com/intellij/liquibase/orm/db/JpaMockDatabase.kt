package com.intellij.liquibase.orm.db

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import liquibase.database.Database
import liquibase.database.DatabaseConnection
import liquibase.database.core.MockDatabase
import liquibase.structure.DatabaseObject

/**
 * An empty database without a connection that speaks the dialect of [dbType]: its snapshot holds
 * nothing, so a diff against it creates everything.
 */
class JpaMockDatabase(val dbType: DbType) : MockDatabase() {
  private val dialect: Database = dbType.toDatabase()

  init {
    defaultSchemaName = dbType.defaultSchema
    setSupportsSchemas(dialect.supportsSchemas())
    setSupportsCatalogs(dialect.supportsCatalogs())
    setSupportsSequences(dialect.supportsSequences())
  }

  /**
   * No connection: Liquibase takes an empty snapshot of a database without one.
   */
  override fun getConnection(): DatabaseConnection? = null

  override fun getShortName(): String = dialect.shortName

  override fun getDatabaseProductName(): String? = dialect.databaseProductName

  override fun supportsAutoIncrement(): Boolean = dialect.supportsAutoIncrement()

  override fun isReservedWord(string: String?): Boolean = dialect.isReservedWord(string)

  override fun escapeObjectName(objectName: String?, objectType: Class<out DatabaseObject>?): String? =
    dialect.escapeObjectName(objectName, objectType)
}
