package com.intellij.liquibase.orm.ddl

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.model.Datatype
import com.intellij.jpa.jpb.model.model.Datatypes.BasicDatatype
import com.intellij.liquibase.orm.config.MappingType
import com.intellij.liquibase.orm.db.toDatabase
import com.intellij.openapi.project.Project

/**
 * The type rules of one DBMS: which SQL type a Java type maps to, which parameters it takes, which
 * type names mean the same type, and the literal that fills a column of a type.
 */
open class DbMappingSettings(val dbType: DbType, val project: Project) {

  /**
   * Liquibase's own type names; Liquibase turns them into the dialect's names.
   */
  open val sqlTypes: Map<BasicDatatype, String> by lazy { LiquibaseTypes(project).DATABASE_INDEPENDENT_TYPES }

  /**
   * Each group holds the names under which databases report one type. Names are upper case.
   */
  protected open val synonymGroups: List<Set<String>> = listOf(
    setOf("VARCHAR", "CHARACTER VARYING", "VARCHAR2", "NVARCHAR", "NVARCHAR2", "NATIONAL CHARACTER VARYING"),
    setOf("CHAR", "CHARACTER", "NCHAR", "BPCHAR"),
    setOf("INT", "INTEGER", "INT4", "MEDIUMINT"),
    setOf("BIGINT", "INT8", "LONG"),
    setOf("SMALLINT", "INT2"),
    setOf("TINYINT", "BYTE"),
    setOf("BOOLEAN", "BOOL", "BIT"),
    setOf("DOUBLE", "DOUBLE PRECISION", "FLOAT8", "FLOAT"),
    setOf("REAL", "FLOAT4"),
    setOf("DECIMAL", "NUMERIC", "NUMBER", "DEC"),
    setOf("DATETIME", "TIMESTAMP", "TIMESTAMP WITHOUT TIME ZONE", "DATETIME2", "TIMESTAMP(6)"),
    setOf("TIME", "TIME WITHOUT TIME ZONE"),
    setOf("CLOB", "TEXT", "CHARACTER LARGE OBJECT", "LONGTEXT", "NCLOB", "LONGVARCHAR", "NTEXT"),
    setOf("BLOB", "BYTEA", "BINARY LARGE OBJECT", "LONGBLOB", "IMAGE", "LONGVARBINARY"),
    setOf("VARBINARY", "BINARY VARYING", "RAW"),
    setOf("UUID", "UNIQUEIDENTIFIER"),
  )

  /**
   * Fill-in literals: false, zero, an empty string or the DBMS's current time function.
   */
  val defaultValues: Map<BasicDatatype, String> by lazy {
    val now = dbType.toDatabase().currentDateTimeFunction ?: "CURRENT_TIMESTAMP"
    BasicDatatype.values().mapNotNull { type ->
      when {
        type == BasicDatatype.Boolean -> type to "false"
        type.isNumber -> type to "0"
        type.isDate -> type to now
        type.isString -> type to ""
        else -> null
      }
    }.toMap()
  }

  /**
   * A primitive type maps as its boxed type.
   */
  fun getSqlType(datatype: Datatype): String? =
    (datatype as? BasicDatatype)?.let { sqlTypes[BasicDatatype.PRIMITIVE_TO_BOXED[it] ?: it] }

  open fun getSqlTypeParameter(datatype: Datatype): MappingType.SqlTypeParameter? {
    val sqlType = getSqlType(datatype) ?: return null
    return when (sqlType.uppercase()) {
      "VARCHAR", "NVARCHAR", "CHAR", "NCHAR", "VARBINARY", "BINARY" ->
        if (datatype == BasicDatatype.Character) MappingType.SqlTypeParameter.NOTHING else MappingType.SqlTypeParameter.LENGTH
      "DECIMAL", "NUMBER" -> MappingType.SqlTypeParameter.PRECISION_SCALE
      else -> MappingType.SqlTypeParameter.NOTHING
    }
  }

  /**
   * True when both name the same type with the same parameters, as in "int4" and "INTEGER" or
   * "VARCHAR(10)" and "character varying(10)".
   */
  fun isConvertibleType(typeA: String, typeB: String): Boolean {
    val (nameA, paramsA) = split(typeA)
    val (nameB, paramsB) = split(typeB)
    return paramsA == paramsB && (nameA == nameB || synonymGroups.any { nameA in it && nameB in it })
  }

  /**
   * The other names of a type; empty for a type without synonyms.
   */
  fun getSqlTypeSynonyms(typeName: String): Iterable<String> {
    val name = split(typeName).first
    return synonymGroups.firstOrNull { name in it }?.minus(name).orEmpty()
  }

  private fun split(type: String): Pair<String, String> {
    val normalized = type.trim().uppercase().replace(Regex("\\s+"), " ")
    val paren = normalized.indexOf('(')
    if (paren < 0 || normalized in synonymGroups.flatten()) return normalized to ""
    return normalized.substring(0, paren).trim() to normalized.substring(paren).replace(" ", "")
  }

  companion object {
    @JvmStatic
    fun getInstance(dbType: DbType, project: Project): DbMappingSettings = DbMappingSettings(DbType.getMainType(dbType), project)
  }
}
