/*
 * DasDatabase presents an IDE data source to Liquibase as a Liquibase Database by wrapping a
 * delegate built from the configured database type. Nearly every call passes straight to that
 * delegate. The default catalog, default schema and product name are instead answered from
 * DbProperties, its data store and a value captured at construction. The two init blocks run in
 * declaration order: the first pushes the current schema into the delegate, and the second gives
 * the delegate its Liquibase catalog and schema names. getOfflineDelegate hands out the same
 * mutable delegate, which is prepared differently for DB2.
 */
package com.intellij.liquibase.orm.db

import com.intellij.database.psi.DbDataSource
import com.intellij.javaee.jpa.jpb.model.db.DataStoreUtils
import com.intellij.javaee.jpa.jpb.model.db.IdeaDataStore
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.model.CustomDataStore
import com.intellij.openapi.project.Project

import java.io.Writer
import java.math.BigInteger
import java.sql.Date
import java.sql.Time
import java.sql.Timestamp

import liquibase.CatalogAndSchema
import liquibase.GlobalConfiguration
import liquibase.change.Change
import liquibase.changelog.ChangeSet
import liquibase.changelog.DatabaseChangeLog
import liquibase.database.Database
import liquibase.database.DatabaseConnection
import liquibase.database.ObjectQuotingStrategy
import liquibase.database.OfflineConnection
import liquibase.sql.visitor.SqlVisitor
import liquibase.statement.DatabaseFunction
import liquibase.statement.SqlStatement
import liquibase.structure.DatabaseObject

/**
 * Класс служит прослойкой между IDEA DataSource и Liquibase-driver, которые по умолчанию плохо друг с другом связаны в плане конфигурации.
 */
class DasDatabase private constructor(val dbDataSource: DbDataSource, val dbProperties: DbProperties, val delegate: Database) : Database {

  /**
   * The public constructor builds the delegate from the DbProperties type, so every wrapper gets
   * its own delegate matching that type.
   */
  constructor(dbDataSource: DbDataSource, dbProperties: DbProperties) : this(dbDataSource, dbProperties, dbProperties.type.toDatabase())

  override fun getPriority() = 1

  /**
   * Accepts any connection, including null, without looking at it.
   */
  override fun isCorrectDatabaseImplementation(conn: DatabaseConnection?) = true

  /**
   * Read once while the object is built and never refreshed, so getDatabaseProductName keeps this
   * value even if the delegate's connection changes later.
   */
  private val databaseProductName = delegate.databaseProductName

  init {
    // A null current schema leaves the delegate's default schema unchanged; for the MSSQL main
    // type the delegate keeps its own default even when a current schema is set.
    dbProperties.currentSchema?.let {
      // Для MSSQL схема по умолчанию у делегата не переопределяется
      if (DbType.getMainType(dbProperties.type) != DbType.MSSQL) {
        setDefaultSchemaName(it)
      }
    }
  }

  /**
   * An empty database name falls back to the data source name: for example "" with a data source
   * named "local" gives "local".
   */
  val name: String = dbProperties.databaseName.ifEmpty { dbDataSource.name }

  val project: Project = dbDataSource.project

  init {
    // Runs after the first init block, so the computed defaults it falls back on are available.
    // The catalog uses the configured value whenever it is non-null, even if that value is the
    // built-in default.
    delegate.liquibaseCatalogName = GlobalConfiguration.LIQUIBASE_CATALOG_NAME.currentValue ?: defaultCatalogName
    // The schema uses the configured value only when it was set explicitly and not taken from the
    // default; otherwise it uses the default schema computed by this class.
    delegate.liquibaseSchemaName = GlobalConfiguration.LIQUIBASE_SCHEMA_NAME.currentConfiguredValue
      ?.takeIf { !it.wasDefaultValueUsed() }?.value ?: defaultSchemaName
  }

  override fun getDatabaseProductName(): String = databaseProductName

  override fun supportsSchemas() = true

  /**
   * The DataStore's ideaDbName wins when present. For the DB2 main type the fallback is the
   * current schema or the upper-cased user, so user "app" gives catalog "APP". Every other type
   * reads the delegate, so setDefaultCatalogName changes the result only on that last path.
   */
  override fun getDefaultCatalogName(): String? = (dbProperties.dataStore as? CustomDataStore)?.ideaDbName
    ?: when (DbType.getMainType(dbProperties.type)) {
      DbType.DB2 -> dbProperties.currentSchema ?: dbProperties.user.uppercase()
      else -> delegate.defaultCatalogName
    }

  /**
   * Without a CustomDataStore the order is the current schema, then the DataStoreUtils default.
   * With one it is the custom schema name, then the implicit name (only for an IdeaDataStore),
   * then the current schema. The outer elvis falls back to the DataStoreUtils default in both
   * cases, so setDefaultSchemaName never changes what this returns.
   */
  override fun getDefaultSchemaName(): String = when (val customDataStore = dbProperties.dataStore as? CustomDataStore) {
    null -> dbProperties.currentSchema ?: DataStoreUtils.getDefaultSchemaName(dbProperties)
    else -> customDataStore.customSchemaName ?: (customDataStore as? IdeaDataStore)?.implicitSchemaName ?: dbProperties.currentSchema
  } ?: DataStoreUtils.getDefaultSchemaName(dbProperties)

  /**
   * Built from the two computed getters, so it can differ from what the delegate itself holds as
   * its defaults.
   */
  override fun getDefaultSchema(): CatalogAndSchema? {
    return CatalogAndSchema(defaultCatalogName, defaultSchemaName)
  }

  /**
   * Returns the same delegate this wrapper forwards to, so any change made here is also seen by
   * the wrapper's later forwarded calls. For types other than DB2 the delegate is returned
   * untouched.
   */
  fun getOfflineDelegate(): Database {
    if (DbType.getMainType(dbProperties.type) == DbType.DB2) {
      // A DB2 data store with no current schema gets a fresh no-argument OfflineConnection, which
      // replaces the connection seen by getConnection as well.
      if (dbProperties.dataStore != null && dbProperties.currentSchema == null) {
        delegate.connection = OfflineConnection()
      }
      else {
        // Otherwise the computed catalog and schema are copied into the delegate, so its own name
        // handling matches what this wrapper reports.
        delegate.defaultCatalogName = defaultCatalogName
        delegate.defaultSchemaName = defaultSchemaName
      }
    }
    return delegate
  }

  /**
   * Deliberately empty, like close below, so the wrapper never rolls back or closes the delegate's
   * connection; commit, by contrast, is forwarded.
   */
  override fun rollback() {}

  override fun close() {}

  override fun getDefaultDriver(url: String?) = delegate.getDefaultDriver(url)

  override fun getConnection() = delegate.connection

  /**
   * Sets the connection on the delegate only; the product name captured at construction is not
   * re-read.
   */
  override fun setConnection(conn: DatabaseConnection?) {
    delegate.connection = conn
  }

  override fun requiresUsername(): Boolean = delegate.requiresUsername()

  override fun requiresPassword(): Boolean = delegate.requiresPassword()

  override fun getAutoCommitMode() = delegate.autoCommitMode

  override fun supportsDDLInTransaction() = delegate.supportsDDLInTransaction()

  override fun getDatabaseProductVersion() = delegate.databaseProductVersion

  override fun getDatabaseMajorVersion() = delegate.databaseMajorVersion

  override fun getDatabaseMinorVersion() = delegate.databaseMinorVersion

  override fun getShortName() = delegate.shortName

  /**
   * Writes to the delegate; getDefaultCatalogName reflects it only when no ideaDbName applies and
   * the type is not DB2.
   */
  override fun setDefaultCatalogName(catalogName: String?) {
    delegate.defaultCatalogName = catalogName
  }

  override fun getDefaultScaleForNativeDataType(nativeDataType: String?) = delegate.getDefaultScaleForNativeDataType(nativeDataType)

  /**
   * Writes to the delegate only; getDefaultSchemaName here ignores it because it is computed from
   * DbProperties.
   */
  override fun setDefaultSchemaName(schemaName: String?) {
    delegate.defaultSchemaName = schemaName
  }

  override fun getDefaultPort() = delegate.defaultPort

  override fun getFetchSize(): Int? = delegate.fetchSize

  /**
   * The Liquibase catalog and schema names live only in the delegate, where the second init block
   * first set them.
   */
  override fun getLiquibaseCatalogName(): String? = delegate.liquibaseCatalogName

  override fun setLiquibaseCatalogName(liquibaseCatalogName: String?) = delegate.setLiquibaseCatalogName(liquibaseCatalogName)

  override fun getLiquibaseSchemaName() = delegate.liquibaseSchemaName

  override fun setLiquibaseSchemaName(liquibaseSchemaName: String?) = delegate.setLiquibaseSchemaName(liquibaseSchemaName)

  override fun supportsInitiallyDeferrableColumns(): Boolean = delegate.supportsInitiallyDeferrableColumns()

  override fun supportsSequences(): Boolean = delegate.supportsSequences()

  override fun supportsDropTableCascadeConstraints(): Boolean = delegate.supportsDropTableCascadeConstraints()

  override fun supportsAutoIncrement(): Boolean = delegate.supportsAutoIncrement()

  override fun getDateLiteral(isoDate: String?) = delegate.getDateLiteral(isoDate)

  override fun getDateLiteral(date: Date?): String? = delegate.getDateLiteral(date)

  override fun getDateLiteral(date: java.util.Date?) = delegate.getDateLiteral(date)

  override fun getCurrentDateTimeFunction(): String? = delegate.currentDateTimeFunction

  override fun setCurrentDateTimeFunction(currentDateTimeFunction: String?) = delegate.setCurrentDateTimeFunction(currentDateTimeFunction)

  override fun getLineComment(): String? = delegate.lineComment

  override fun getAutoIncrementClause(startWith: BigInteger?, incrementBy: BigInteger?, generationType: String?, defaultOnNull: Boolean?): String? {
    return delegate.getAutoIncrementClause(startWith, incrementBy, generationType, defaultOnNull)
  }

  /**
   * Tracking table names are stored and read entirely in the delegate.
   */
  override fun getDatabaseChangeLogTableName(): String? = delegate.databaseChangeLogTableName

  override fun setDatabaseChangeLogTableName(tableName: String?) {
    delegate.databaseChangeLogTableName = tableName
  }

  override fun getDatabaseChangeLogLockTableName() = delegate.databaseChangeLogLockTableName

  override fun setDatabaseChangeLogLockTableName(tableName: String?) {
    delegate.databaseChangeLogLockTableName = tableName
  }

  override fun getLiquibaseTablespaceName() = delegate.liquibaseTablespaceName

  override fun setLiquibaseTablespaceName(liquibaseTablespaceName: String?) {
    delegate.liquibaseTablespaceName = liquibaseTablespaceName
  }

  override fun getConcatSql(vararg values: String?) = delegate.getConcatSql(*values)

  override fun setCanCacheLiquibaseTableInfo(canCacheLiquibaseTableInfo: Boolean) {
    delegate.setCanCacheLiquibaseTableInfo(canCacheLiquibaseTableInfo)
  }

  override fun dropDatabaseObjects(schema: CatalogAndSchema?) = delegate.dropDatabaseObjects(schema)

  /**
   * Deprecated Liquibase calls are forwarded unchanged, with the annotation copied from the
   * interface.
   */
  @Deprecated("Deprecated in Java")
  override fun tag(tagString: String?) {
    delegate.tag(tagString)
  }

  @Deprecated("Deprecated in Java")
  override fun doesTagExist(tag: String?) = delegate.doesTagExist(tag)

  override fun isSystemObject(example: DatabaseObject?) = delegate.isSystemObject(example)

  override fun isLiquibaseObject(databaseObject: DatabaseObject?) = delegate.isLiquibaseObject(databaseObject)

  override fun getViewDefinition(schema: CatalogAndSchema?, name: String?) = delegate.getViewDefinition(schema, name)

  override fun getTimeLiteral(time: Time?) = delegate.getTimeLiteral(time)

  override fun getDateTimeLiteral(timeStamp: Timestamp?) = delegate.getDateTimeLiteral(timeStamp)

  override fun escapeObjectName(catalogName: String?, schemaName: String?, objectName: String?, objectType: Class<out DatabaseObject>?) = delegate.escapeObjectName(catalogName, schemaName, objectName, objectType)

  override fun escapeObjectName(objectName: String?, objectType: Class<out DatabaseObject>?) = delegate.escapeObjectName(objectName, objectType)

  override fun escapeTableName(catalogName: String?, schemaName: String?, tableName: String?) = delegate.escapeTableName(catalogName, schemaName, tableName)

  override fun escapeIndexName(catalogName: String?, schemaName: String?, indexName: String?) = delegate.escapeIndexName(catalogName, schemaName, indexName)

  override fun getMaxFractionalDigitsForTimestamp(): Int = delegate.maxFractionalDigitsForTimestamp

  override fun getDefaultFractionalDigitsForTimestamp(): Int = delegate.defaultFractionalDigitsForTimestamp

  override fun escapeColumnName(catalogName: String?, schemaName: String?, tableName: String?, columnName: String?): String? {
    return delegate.escapeColumnName(catalogName, schemaName, tableName, columnName)
  }

  @Deprecated("Deprecated in Java")
  override fun escapeColumnName(catalogName: String?, schemaName: String?, tableName: String?, columnName: String?, quoteNamesThatMayBeFunctions: Boolean): String? =
    delegate.escapeColumnName(catalogName, schemaName, tableName, columnName, quoteNamesThatMayBeFunctions)

  override fun escapeColumnNameList(columnNames: String?) = delegate.escapeColumnNameList(columnNames)

  override fun supportsTablespaces() = delegate.supportsTablespaces()

  override fun supportsCatalogs() = delegate.supportsCatalogs()

  override fun getSchemaAndCatalogCase() = delegate.getSchemaAndCatalogCase()

  override fun supportsCatalogInObjectName(type: Class<out DatabaseObject>?) = delegate.supportsCatalogInObjectName(type)

  override fun generatePrimaryKeyName(tableName: String?) = delegate.generatePrimaryKeyName(tableName)

  override fun escapeSequenceName(catalogName: String?, schemaName: String?, sequenceName: String?) = delegate.escapeSequenceName(catalogName, schemaName, sequenceName)

  override fun escapeViewName(catalogName: String?, schemaName: String?, viewName: String?) = delegate.escapeViewName(catalogName, schemaName, viewName)

  /**
   * Run status and ran-changeset history come from the delegate and use its connection.
   */
  override fun getRunStatus(changeSet: ChangeSet?) = delegate.getRunStatus(changeSet)

  override fun getRanChangeSet(changeSet: ChangeSet?) = delegate.getRanChangeSet(changeSet)

  override fun markChangeSetExecStatus(changeSet: ChangeSet?, execType: ChangeSet.ExecType?) {
    delegate.markChangeSetExecStatus(changeSet, execType)
  }

  override fun getRanChangeSetList() = delegate.ranChangeSetList

  override fun getRanDate(changeSet: ChangeSet?): java.util.Date? = delegate.getRanDate(changeSet)

  override fun removeRanStatus(changeSet: ChangeSet?) {
    delegate.removeRanStatus(changeSet)
  }

  /**
   * Commits on the delegate's current connection, whichever one was last set through setConnection
   * or getOfflineDelegate.
   */
  override fun commit() {
    delegate.commit()
  }

  override fun escapeStringForDatabase(string: String?) = delegate.escapeStringForDatabase(string)

  override fun supportsRestrictForeignKeys() = delegate.supportsRestrictForeignKeys()

  override fun escapeConstraintName(constraintName: String?) = delegate.escapeConstraintName(constraintName)

  override fun isAutoCommit() = delegate.isAutoCommit

  /**
   * Autocommit is stored on the delegate, so it applies to whatever connection the delegate holds.
   */
  override fun setAutoCommit(autoCommit: Boolean) {
    delegate.isAutoCommit = autoCommit
  }

  override fun isSafeToRunUpdate(): Boolean = delegate.isSafeToRunUpdate

  /**
   * Execution happens in the delegate. It sees the wrapper's computed catalog and schema only
   * where the init blocks or getOfflineDelegate copied them in.
   */
  override fun executeStatements(change: Change?, changeLog: DatabaseChangeLog?, sqlVisitors: MutableList<SqlVisitor>?) {
    delegate.executeStatements(change, changeLog, sqlVisitors)
  }

  override fun execute(statements: Array<SqlStatement>?, sqlVisitors: MutableList<SqlVisitor>?) {
    delegate.execute(statements, sqlVisitors)
  }

  /**
   * Writes the generated SQL to the writer through the delegate instead of executing it.
   */
  override fun saveStatements(change: Change?, sqlVisitors: MutableList<SqlVisitor>?, writer: Writer?) {
    delegate.saveStatements(change, sqlVisitors, writer)
  }

  override fun executeRollbackStatements(change: Change?, sqlVisitors: MutableList<SqlVisitor>?) {
    delegate.executeRollbackStatements(change, sqlVisitors)
  }

  override fun executeRollbackStatements(statements: Array<SqlStatement>?, sqlVisitors: MutableList<SqlVisitor>?) {
    delegate.executeRollbackStatements(statements, sqlVisitors)
  }

  override fun saveRollbackStatement(change: Change?, sqlVisitors: MutableList<SqlVisitor>?, writer: Writer?) {
    delegate.saveRollbackStatement(change, sqlVisitors, writer)
  }

  override fun parseDate(dateAsString: String?): java.util.Date? = delegate.parseDate(dateAsString)

  override fun getDateFunctions(): MutableList<DatabaseFunction?>? = delegate.dateFunctions

  /**
   * Resets only the delegate; the product name cached by this wrapper is kept.
   */
  override fun resetInternalState() {
    delegate.resetInternalState()
  }

  override fun supportsForeignKeyDisable() = delegate.supportsForeignKeyDisable()

  /**
   * The Boolean result comes straight from the delegate and is not inspected here.
   */
  override fun disableForeignKeyChecks(): Boolean = delegate.disableForeignKeyChecks()

  override fun enableForeignKeyChecks() {
    delegate.enableForeignKeyChecks()
  }

  override fun isCaseSensitive() = delegate.isCaseSensitive

  override fun isReservedWord(objectName: String?) = delegate.isReservedWord(objectName)

  @Deprecated("Deprecated in Java")
  override fun correctSchema(schema: CatalogAndSchema?): CatalogAndSchema? = delegate.correctSchema(schema)

  override fun correctObjectName(objectName: String?, objectType: Class<out DatabaseObject>?) = delegate.correctObjectName(objectName, objectType)

  override fun isFunction(functionName: String?) = delegate.isFunction(functionName)

  override fun getDataTypeMaxParameters(dataTypeName: String?): Int = delegate.getDataTypeMaxParameters(dataTypeName)

  override fun dataTypeIsNotModifiable(typeName: String?) = delegate.dataTypeIsNotModifiable(typeName)

  override fun generateDatabaseFunctionValue(databaseFunction: DatabaseFunction?) = delegate.generateDatabaseFunctionValue(databaseFunction)

  /**
   * The quoting strategy is held by the delegate and governs the escape methods forwarded above.
   */
  override fun getObjectQuotingStrategy() = delegate.objectQuotingStrategy

  override fun setObjectQuotingStrategy(quotingStrategy: ObjectQuotingStrategy?) {
    delegate.objectQuotingStrategy = quotingStrategy
  }

  override fun createsIndexesForForeignKeys() = delegate.createsIndexesForForeignKeys()

  override fun getOutputDefaultSchema() = delegate.outputDefaultSchema

  override fun setOutputDefaultSchema(defaultSchema: Boolean) {
    delegate.outputDefaultSchema = defaultSchema
  }

  /**
   * Compares against the delegate's own defaults, which can differ from getDefaultCatalogName and
   * getDefaultSchemaName here unless they were copied in.
   */
  override fun isDefaultSchema(catalog: String?, schema: String?) = delegate.isDefaultSchema(catalog, schema)

  override fun isDefaultCatalog(catalog: String?) = delegate.isDefaultCatalog(catalog)

  override fun getOutputDefaultCatalog() = delegate.outputDefaultCatalog

  override fun setOutputDefaultCatalog(defaultCatalog: Boolean) {
    delegate.outputDefaultCatalog = defaultCatalog
  }

  override fun supportsPrimaryKeyNames() = delegate.supportsPrimaryKeyNames()

  override fun supportsNotNullConstraintNames() = delegate.supportsNotNullConstraintNames()

  override fun supportsBatchUpdates() = delegate.supportsBatchUpdates()

  override fun requiresExplicitNullForColumns() = delegate.requiresExplicitNullForColumns()

  override fun getSystemSchema() = delegate.systemSchema

  /**
   * Reserved words are added to the delegate, so isReservedWord and the escape methods see them.
   */
  override fun addReservedWords(words: MutableCollection<String>?) {
    delegate.addReservedWords(words)
  }

  override fun escapeDataTypeName(dataTypeName: String?) = delegate.escapeDataTypeName(dataTypeName)

  override fun unescapeDataTypeName(dataTypeName: String?) = delegate.unescapeDataTypeName(dataTypeName)

  override fun unescapeDataTypeString(dataTypeString: String?) = delegate.unescapeDataTypeString(dataTypeString)

  /**
   * Validation is left entirely to the delegate; none of the wrapper's computed names are checked
   * here.
   */
  override fun validate() = delegate.validate()
}
