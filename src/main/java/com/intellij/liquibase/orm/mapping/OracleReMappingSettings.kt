/*
 * Maps Oracle column types to Java datatypes for columns described by Liquibase, supplying Oracle
 * lookup tables and rules on top of ReMappingSettings. getJavaType first honours any explicitly
 * configured type, then applies size-based rules for NUMBER and FLOAT and a prefix rule for
 * INTERVAL types, and otherwise defers to the base class. If the base class finds nothing, it
 * retries a TIMESTAMP(n) name with the precision stripped. findTemporalTypeByColumnType uses the
 * same TIMESTAMP( prefix fallback.
 */
package com.intellij.liquibase.orm.mapping

import com.intellij.jpa.jpb.model.backend.ed.ddl.DbDialect
import com.intellij.jpa.jpb.model.backend.ed.ddl.OracleDbDialect
import com.intellij.jpa.jpb.model.core.model.dbtype.OracleType
import com.intellij.jpa.jpb.model.db.HibernateSqlType
import com.intellij.jpa.jpb.model.db.HibernateTypes
import com.intellij.jpa.jpb.model.model.Datatype
import com.intellij.jpa.jpb.model.model.Datatypes.BasicDatatype
import com.intellij.jpa.jpb.model.model.EntityAttribute.TemporalType
import com.intellij.jpa.jpb.model.util.JpaUtils
import com.intellij.openapi.project.Project
import liquibase.structure.core.Column

class OracleReMappingSettings(project: Project, dbType: OracleType) : ReMappingSettings(project, dbType) {
  /**
   * Read once at construction; it decides which type XMLTYPE maps to in mappingTypes.
   */
  private val isHibernate6Project = JpaUtils.isHibernate6Project(project, null)

  companion object {
    // Oracle-specific JDBC types with no predefined BasicDatatype, built from their class names.
    val BFILE_TYPE: BasicDatatype = BasicDatatype.createUnsafe("oracle.sql.BFILE")
    val ROWID_TYPE: BasicDatatype = BasicDatatype.createUnsafe("oracle.sql.ROWID")
    const val NUMBER_1 = "NUMBER(1)"
    const val TIMESTAMP = "TIMESTAMP"
    const val INTERVAL = "INTERVAL"
    // Precision limits for plain NUMBER(p): p up to 4 gives Short, 5 to 9 gives Integer, and
    // anything larger gives Long.
    private const val INTEGER_PRECISION = 9
    private const val SHORT_PRECISION = 4
  }

  /**
   * A getter, so the map is rebuilt on every access and always reflects isHibernate6Project.
   */
  override val mappingTypes: Map<String, BasicDatatype>
    get() = mapOf(
      "CHAR" to BasicDatatype.String,
      "CHAR(1)" to BasicDatatype.Boolean,
      "VARCHAR2" to BasicDatatype.String,
      "NCHAR" to BasicDatatype.String,
      "NVARCHAR2" to BasicDatatype.String,
      "CLOB" to BasicDatatype.String,
      "NCLOB" to BasicDatatype.String,
      "LONG" to BasicDatatype.String,
      "INTEGER" to BasicDatatype.Integer,
      "SMALLINT" to BasicDatatype.Short,
      NUMBER_1 to BasicDatatype.Boolean, // "NUMBER(1)"
      "NUMBER" to BasicDatatype.BigDecimal,
      "FLOAT" to BasicDatatype.Double,
      "DOUBLE" to BasicDatatype.Double,
      "BINARY_FLOAT" to BasicDatatype.Float,
      "BINARY_DOUBLE" to BasicDatatype.Double,
      "DATE" to BasicDatatype.LocalDate,
      TIMESTAMP to BasicDatatype.Instant,
      "TIMESTAMP WITH TIME ZONE" to BasicDatatype.OffsetDateTime,
      "TIMESTAMP WITH LOCAL TIME ZONE" to BasicDatatype.OffsetDateTime,
      "BFILE" to BFILE_TYPE,
      "RAW" to BasicDatatype.PByteArray,
      INTERVAL to BasicDatatype.String,
      "ROWID" to ROWID_TYPE,
      "UROWID" to ROWID_TYPE,
      "BLOB" to BasicDatatype.PByteArray,
      "XMLTYPE" to if (isHibernate6Project) HibernateTypes.mapStringToObject else BasicDatatype.String
    )


  /**
   * Only XMLTYPE columns get an explicit JDBC type code, SQLXML.
   */
  override val sqlTypeToJdbcTypeCode: Map<String, HibernateSqlType> = mapOf("XMLTYPE" to HibernateSqlType.SQLXML)

  /**
   * Keys are the canonical type names and values are their aliases; the keys mix lower and upper
   * case.
   */
  override val sqlSynonymTypes: Map<String, Collection<String>>
    get() = mapOf(
      "raw" to listOf("long raw"),
      "char" to listOf("CHARACTER"),
      "INTEGER" to listOf("PLS_INTEGER", "INT", "SIGNTYPE", "POSITIVEN", "POSITIVE"),
      "NUMBER" to listOf("DECIMAL", "DEC", "NUMERIC"),
      "TIMESTAMP WITH TIME ZONE" to listOf("TIMESTAMP WITH TZ"),
      "TIMESTAMP WITH LOCAL TIME ZONE" to listOf("TIMESTAMP WITH LOCAL TZ"),
      "VARCHAR2" to listOf("VARCHAR"),
      "NVARCHAR2" to listOf("NVARCHAR")
    )

  override fun getJavaType(column: Column): Datatype? {
    val explicitConfiguredJavaType = super.getExplicitConfiguredJavaType(column)
    if (explicitConfiguredJavaType != null) return explicitConfiguredJavaType

    val dataType = column.type

    val sqlType = dataType.typeName
    // A missing size or scale becomes 0, so a bare NUMBER fails every 1..n range below and maps to
    // Long.
    val columnSize: Int = dataType.columnSize ?: 0
    val decimalDigits = dataType.decimalDigits ?: 0
    return when {
      sqlType.equals("number", ignoreCase = true) -> {
        return when {
          // The order matters, because scale is checked before precision. NUMBER(1) uses the
          // configured NUMBER(1) mapping, or Boolean if none exists. NUMBER(10,2) maps to
          // BigDecimal, NUMBER(4) to Short, NUMBER(9) to Integer and NUMBER(10) to Long.
          columnSize == 1 && decimalDigits == 0 -> findMappingType(NUMBER_1) ?: BasicDatatype.Boolean
          decimalDigits > 0 -> BasicDatatype.BigDecimal
          columnSize in 1..SHORT_PRECISION -> BasicDatatype.Short
          columnSize in 1..INTEGER_PRECISION -> BasicDatatype.Integer
          else -> BasicDatatype.Long
        }
      }

      sqlType.equals("float", ignoreCase = true) -> {
        // FLOAT(24) and above maps to Double. FLOAT(10), or a FLOAT with no size (0), maps to
        // Float.
        if (columnSize >= 24) BasicDatatype.Double else BasicDatatype.Float
      }
      // A prefix match, so every INTERVAL variant such as INTERVAL DAY TO SECOND shares one
      // mapping.
      sqlType.startsWith(INTERVAL, ignoreCase = true) -> {
        findMappingType(INTERVAL) ?: BasicDatatype.String
      }

      else -> {
        // The prefix check is case-sensitive; a plain TIMESTAMP(6) reduces to TIMESTAMP and so
        // maps to Instant.
        super.getJavaType(column) ?: when {
          // "TIMESTAMP(6) WITH TIME ZONE" -> "TIMESTAMP WITH TIME ZONE"
          sqlType.startsWith("TIMESTAMP(") -> findMappingType(sqlType.substringBefore('(') + sqlType.substringAfter(')'))
          else -> null
        }
      }
    }
  }

  override fun getDbDialect(): DbDialect = OracleDbDialect.INSTANCE

  /**
   * Also rebuilt on each access; it lists the Oracle timestamp spellings, including their TZ
   * aliases.
   */
  override val temporalTypeMappings: Map<TemporalType, Array<String>>
    get() = mapOf(
      TemporalType.DATE to arrayOf("date"),
      TemporalType.TIMESTAMP to arrayOf("timestamp",
                                        "TIMESTAMP WITH TIME ZONE",
                                        "TIMESTAMP WITH TZ",
                                        "TIMESTAMP WITH LOCAL TIME ZONE",
                                        "TIMESTAMP WITH LOCAL TZ")
    )

  override fun findTemporalTypeByColumnType(sqlType: String?): TemporalType? {
    val temporalType = super.findTemporalTypeByColumnType(sqlType)
    if (temporalType != null) return temporalType

    // Any name starting with TIMESTAMP( (case-sensitive) counts as TIMESTAMP; a null sqlType
    // yields null.
    return sqlType?.takeIf { it.startsWith("TIMESTAMP(") }?.let { TemporalType.TIMESTAMP }
  }
}
