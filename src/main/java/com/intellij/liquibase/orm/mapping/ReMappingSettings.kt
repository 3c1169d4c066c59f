package com.intellij.liquibase.orm.mapping

import com.intellij.jpa.jpb.model.backend.ed.ddl.DbDialect
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.db.HibernateSqlType
import com.intellij.jpa.jpb.model.model.Datatype
import com.intellij.jpa.jpb.model.model.Datatypes.BasicDatatype
import com.intellij.jpa.jpb.model.model.EntityAttribute.TemporalType
import com.intellij.liquibase.orm.config.ReverseEngineeringConfig
import com.intellij.openapi.project.Project
import liquibase.structure.core.Column

/**
 * Rules that give the Java type of a database column in reverse engineering, one subclass per
 * DBMS. Types the user saved for the DBMS win over the rules.
 */
abstract class ReMappingSettings(protected val project: Project, protected val dbType: DbType) {

  /** SQL type name to Java type. */
  open val mappingTypes: Map<String, BasicDatatype> = emptyMap()

  open val sqlTypeToJdbcTypeCode: Map<String, HibernateSqlType> = emptyMap()

  /** SQL type name of [mappingTypes] to its other names. */
  open val sqlSynonymTypes: Map<String, Collection<String>> = emptyMap()

  open val temporalTypeMappings: Map<TemporalType, Array<String>> = emptyMap()

  open fun getJavaType(column: Column): Datatype? {
    return getExplicitConfiguredJavaType(column) ?: findMappingType(column.type.typeName)
  }

  protected fun getExplicitConfiguredJavaType(column: Column): Datatype? {
    val sqlType = column.type.typeName
    return ReverseEngineeringConfig.getInstance(project).state.databaseInfos
      .firstOrNull { it.dbmsId == dbType.id }
      ?.mappingTypes?.firstOrNull { it.sqlType.equals(sqlType, ignoreCase = true) }
      ?.javaClass?.let { BasicDatatype.getInstance(it) }
  }

  /**
   * Looks the type up by name, then as a synonym of a mapped name, ignoring case.
   */
  protected fun findMappingType(sqlType: String): Datatype? {
    mappingTypes.entries.firstOrNull { it.key.equals(sqlType, ignoreCase = true) }?.let { return it.value }
    val mainType = sqlSynonymTypes.entries
      .firstOrNull { (_, synonyms) -> synonyms.any { it.equals(sqlType, ignoreCase = true) } }?.key
      ?: return null
    return mappingTypes.entries.firstOrNull { it.key.equals(mainType, ignoreCase = true) }?.value
  }

  abstract fun getDbDialect(): DbDialect

  open fun findTemporalTypeByColumnType(sqlType: String?): TemporalType? {
    sqlType ?: return null
    return temporalTypeMappings.entries
      .firstOrNull { (_, types) -> types.any { it.equals(sqlType, ignoreCase = true) } }?.key
  }
}
