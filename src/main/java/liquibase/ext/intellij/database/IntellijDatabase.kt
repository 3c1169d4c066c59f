/*
 * Presents a generation context's entity model through Liquibase's Database interface. Every
 * Database call goes to a dynamic proxy that forwards to a replaceable dialect database.
 * setConnection swaps in the database of the connection's DbType and records the connection. The
 * model properties read from that connection and throw until it is set, so setConnection must come
 * first. The entity lists and the object factory are computed lazily, once, from the connection
 * current at first use.
 */
package liquibase.ext.intellij.database

import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.liquibase.orm.IntellijDatabaseManager
import com.intellij.liquibase.orm.LiquibaseGenerationContext
import com.intellij.liquibase.orm.LiquibaseModelObjectFactory
import com.intellij.liquibase.orm.LiquibaseModelObjectFactoryBean
import com.intellij.liquibase.orm.db.toDatabase
import com.intellij.liquibase.orm.ddl.LiquibaseGenerator
import com.intellij.liquibase.orm.extension.OrmDiffModelProvider
import com.intellij.openapi.project.Project
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import liquibase.database.Database
import liquibase.database.DatabaseConnection
import liquibase.database.core.MockDatabase
import liquibase.ext.intellij.database.connection.IntellijConnection
import liquibase.ext.intellij.database.connection.IntellijDriver
import liquibase.servicelocator.PrioritizedService

/**
 * The entity model of a generation context seen as a database. Everything about the SQL dialect
 * is answered by a connection-less database of the context's main DbType; the schema contents
 * come from the snapshot generators in liquibase.ext.intellij.snapshot.
 */
class IntellijDatabase private constructor(private val dialect: Dialect) : Database by dialect.proxy {

  /**
   * Each instance gets its own Dialect, so every model database swaps only its own forwarding
   * target.
   */
  constructor() : this(Dialect())

  /**
   * Forwards every call to the current dialect database, which is known only once the connection
   * is set.
   */
  private class Dialect {
    // A MockDatabase answers until setConnection replaces it.
    var database: Database = MockDatabase()
    // The handler reads the database field on every call, so replacing it redirects all later
    // calls without rebuilding the proxy.
    val proxy = Proxy.newProxyInstance(Database::class.java.classLoader, arrayOf(Database::class.java)) { _, method, args ->
      try {
        // Methods without parameters arrive with null args, which become an empty array for
        // invoke.
        method.invoke(database, *(args ?: emptyArray()))
      } catch (e: InvocationTargetException) {
        // Unwrapping lets callers see the dialect's own exception instead of the reflection
        // wrapper.
        throw e.targetException
      }
    } as Database
  }

  private var intellijConnection: IntellijConnection? = null

  /**
   * Reading this before setConnection throws IllegalStateException.
   */
  private val connected: IntellijConnection
    get() = intellijConnection ?: throw IllegalStateException("The model database has no connection")

  val generationContext: LiquibaseGenerationContext
    get() = connected.generationContext

  val project: Project
    get() = connected.project

  val ormFramework: OrmFramework
    get() = generationContext.ormFramework

  val liquibaseGenerator: LiquibaseGenerator
    get() = connected.liquibaseGenerator

  /**
   * The lazy values below are built once. A later setConnection does not refresh them.
   */
  val dbObjectFactory: LiquibaseModelObjectFactory by lazy { LiquibaseModelObjectFactoryBean(project, generationContext.module) }

  val allOrmEntities: List<OrmEntity> by lazy { IntellijDatabaseManager.getInstance(project).collectAllEntities(connected) }

  val ormEntitiesToProcess: List<OrmEntity> by lazy { IntellijDatabaseManager.getInstance(project).collectEntitiesToProcess(connected) }

  /**
   * The schemas the processed entities name, in physical form, each once.
   */
  val allSchemaNames: List<String>
    get() {
      val provider = OrmDiffModelProvider.getForFramework(ormFramework)
      val namingStrategy = dbObjectFactory.namingStrategy
      // Blank or missing schema names are skipped. Deduplication is case-insensitive and keeps the
      // first spelling, so names that map to "Sales" and then "SALES" give just "Sales".
      return ormEntitiesToProcess
        .mapNotNull { provider.getSchemaName(it)?.takeIf(String::isNotBlank)?.let(namingStrategy::toSchemaName) }
        .distinctBy { it.lowercase() }
    }

  fun findOrmEntityByTableName(tableName: String): OrmEntity? =
    IntellijDatabaseManager.getInstance(project).findEntityByTableName(connected, tableName)

  override fun getPriority(): Int = PrioritizedService.PRIORITY_DATABASE

  override fun isCorrectDatabaseImplementation(conn: DatabaseConnection?): Boolean = conn is IntellijConnection

  /**
   * Only URLs with the model prefix get the driver class name; any other URL, or null, gives null.
   */
  override fun getDefaultDriver(url: String?): String? =
    if (url != null && url.startsWith(IntellijConnection.URL_PREFIX)) IntellijDriver::class.java.name else null

  /**
   * The short name changes after connection, from "intellij" to the dialect's own.
   */
  override fun getShortName(): String = if (intellijConnection == null) SHORT_NAME else dialect.database.shortName

  override fun getConnection(): DatabaseConnection? = intellijConnection

  override fun setConnection(conn: DatabaseConnection?) {
    // A null connection or one of another type fails this cast.
    val connection = conn as IntellijConnection
    intellijConnection = connection
    // Each call builds a new dialect database and gives it the DbType's default schema when one
    // exists.
    dialect.database = connection.dbType.toDatabase().apply {
      connection.dbType.defaultSchema?.let { defaultSchemaName = it }
    }
    connection.attached(this)
  }

  /**
   * Without a name of its own the model keeps the default schema of its DBMS.
   */
  override fun setDefaultSchemaName(schemaName: String?) {
    // A null name falls back to the DbType's default schema, and before any connection to null.
    dialect.database.defaultSchemaName = schemaName ?: intellijConnection?.dbType?.defaultSchema
  }

  /**
   * Transaction calls do nothing here rather than reach the dialect database, which has no
   * connection of its own.
   */
  override fun rollback() {}

  override fun commit() {}

  override fun close() {}

  override fun toString(): String = "ORM model as $shortName"

  companion object {
    const val SHORT_NAME = "intellij"
  }
}
