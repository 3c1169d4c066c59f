/*
 * Holds the shared state of one Liquibase generation run: project, module, database types, ORM
 * framework and table filter. One generator and one mapping-settings object are created lazily for
 * each DbType and then reused. Generators receive this context, so they can register and look up
 * Java types, collect Liquibase properties, and ask whether a table or database object should be
 * skipped. SQL type overrides and type parameters come from the migration config entry matching a
 * DbType's main type, with mapping settings as the fallback for parameters.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.model.Datatype
import com.intellij.jpa.jpb.model.model.Datatypes
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.liquibase.orm.config.DatabaseInfo
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.liquibase.orm.config.MappingType
import com.intellij.liquibase.orm.ddl.DbMappingSettings
import com.intellij.liquibase.orm.gui.DiffScope
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.util.containers.FactoryMap
import java.util.LinkedHashSet
import java.util.UUID
import liquibase.ext.intellij.LiquibaseUtils
import liquibase.structure.DatabaseObject
import liquibase.structure.core.ForeignKey

class LiquibaseGenerationContext(
  val project: Project,
  val module: Module?,
  val mainDbType: DbType,
  supportedDbTypes: List<DbType>,
  val ormFramework: OrmFramework,
  val persistenceUnitName: String? = null,
  val diffScope: DiffScope = DiffScope.AllPlaces,
  private vararg val targetTableNames: String
) {

  private val mappingSettings = FactoryMap.create<DbType, DbMappingSettings> { DbMappingSettings.getInstance(it, project) }

  /**
   * The main type of mainDbType is put first when missing, so the list always contains it; for
   * example, a main type M and input [A] give [M, A].
   */
  val supportedDbTypes: List<DbType> = if (DbType.getMainType(mainDbType) in supportedDbTypes) supportedDbTypes else listOf(DbType.getMainType(mainDbType)) + supportedDbTypes

  /**
   * Random per instance; it is the key under which the registry stores this context.
   */
  val id: UUID = UUID.randomUUID()

  private val generators = FactoryMap.create<DbType, LiquibaseGeneratorImpl>  { createGenerator(it) }

  private val properties = LinkedHashSet<LiquibaseProperty>()

  /**
   * -1 stands for no configured limit.
   */
  val identifierMaxLength: Int
    get() = DatabaseMigrationConfig.getInstance(project).state.maxIdentifierLength ?: -1

  /**
   * Returns a copy in insertion order, so callers cannot change the collected properties.
   */
  val liquibaseProperties: Set<LiquibaseProperty>
    get() = properties.toSet()

  private val types = mutableMapOf<String, JavaType>()

  fun getGenerator(dbType: DbType) = generators.getValue(dbType)

  /**
   * The first value stored for a key and dbms pair wins; later calls with the same pair are
   * ignored even if the value differs.
   */
  fun putLiquibaseProperty(key: String, value: String, dbType: DbType) {
    val dbms = DbType.getLiquibaseDbmsId(dbType)
    for (property in properties) {
      if (property.name == key && property.dbms == dbms) {
        return
      }
    }
    properties.add(LiquibaseProperty(key, value, dbms))
  }

  fun registerType(javaType: JavaType) {
    types[javaType.id] = javaType
  }

  /**
   * Throws NoSuchElementException for an id that was never registered, so registerType must run
   * first.
   */
  fun getType(id: String): JavaType = types.getValue(id)

  fun getMappingSettings(dbType: DbType): DbMappingSettings = mappingSettings.getValue(dbType)

  /**
   * Returns null when the config has no entry for the main type; otherwise the first matching
   * mapping type decides.
   */
  fun getOverriddenSqlType(datatype: Datatype, dbType: DbType, jdbcTypeCode: Int?): String? {
    val databaseInfo = getDatabaseInfo(dbType) ?: return null
    val predicate = createMappingTypePredicate(datatype, jdbcTypeCode)
    return databaseInfo.mappingTypes?.find(predicate)?.sqlType
  }

  fun getSqlTypeParameter(completedAttrType: Datatype, dbType: DbType, jdbcTypeCode: Int?): MappingType.SqlTypeParameter? {
    val databaseInfo = getDatabaseInfo(dbType)
    // Only entries that carry a parameter are considered, so an entry with just an SQL type cannot
    // hide the settings fallback.
    val mappingTypes = databaseInfo?.mappingTypes?.filter { it.sqlTypeParameter != null }.orEmpty()
    val predicate = createMappingTypePredicate(completedAttrType, jdbcTypeCode)
    return mappingTypes.find(predicate)?.sqlTypeParameter ?: run {
      getMappingSettings(dbType).getSqlTypeParameter(completedAttrType)
    }
  }

  fun createGenerator(dbType: DbType): LiquibaseGeneratorImpl {
    return LiquibaseGeneratorImpl(project, dbType, this)
  }

  // With explicit target tables, every table outside them is ignored
  fun isIgnoreTableName(tableName: String): Boolean {
    val namingStrategy = PhysicalNamingStrategy.getInstance(project, module)
    if (targetTableNames.isNotEmpty()) {
      return targetTableNames.none { namingStrategy.compareLogicalWithPhysicalTableNames(it, tableName) }
    }
    return tableName.lowercase() in IGNORED_TABLE_NAMES
  }

  /**
   * A foreign key is judged only by its foreign key table, and one without that table is ignored.
   */
  fun isIgnoreDatabaseObject(dbObject: DatabaseObject): Boolean {
    if (dbObject is ForeignKey) {
      return isIgnoreTableName(dbObject.foreignKeyTable?.name ?: return true)
    }
    // Any other object is ignored if any table it touches is null or ignored.
    return LiquibaseUtils.getTables(dbObject).any { it == null || isIgnoreTableName(it.name) }
  }

  private fun getDatabaseInfo(dbType: DbType): DatabaseInfo? {
    // Matching on the main type id lets every variant of a database share one config entry.
    return DatabaseMigrationConfig.getInstance(project).state.databaseInfos.find { DbType.getMainType(dbType).id == it.dbmsId }
  }

  private fun createMappingTypePredicate(datatype: Datatype, jdbcTypeCode: Int?): (MappingType) -> Boolean {
    return {
      // A mapping type matches by the datatype's class name, by a Lob annotation when the datatype
      // is LobString, or by the JDBC type code written as a number string.
      it.javaClass == datatype.fqn || (datatype == Datatypes.BasicDatatype.LobString && it.javaClass in LOB_ANNOTATIONS) ||
      it.javaClass == jdbcTypeCode?.toString()
    }
  }

  companion object {

    private val IGNORED_TABLE_NAMES: Array<String> = arrayOf(
      "flyway_schema_history"
    )

    private val LOB_ANNOTATIONS: Array<String> = arrayOf(
      "javax.persistence.Lob",
      "jakarta.persistence.Lob"
    )
  }
}
