/*
 * Translates model-side type descriptions into Liquibase column type names. One map is keyed by
 * Hibernate SQL type codes. The other is keyed by basic datatypes, plus Hibernate and Vladmihalcea
 * types that are looked up for the given project. Every value is a string, mostly taken from the
 * constants in the nested LiquibaseType. The static isClobType check needs no project and no
 * instance.
 */
package com.intellij.liquibase.orm.ddl

import com.intellij.jpa.jpb.model.db.HibernateSqlType
import com.intellij.jpa.jpb.model.db.HibernateTypes
import com.intellij.jpa.jpb.model.db.VladmihalceaHibernateTypes
import com.intellij.jpa.jpb.model.model.Datatypes
import com.intellij.openapi.project.Project
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

/**
 * Each instance builds both maps when it is constructed, so the project must already be usable at
 * that point.
 */
class LiquibaseTypes(val project: Project) {

  /**
   * Several SQL codes share one target. NUMERIC and DECIMAL both give DECIMAL, and the time-zone
   * variants of TIME and TIMESTAMP drop the zone. LONGVARCHAR gives VARCHAR, while LONG32VARCHAR
   * gives "longvarchar". A code with no entry makes Map.get return null. SQLXML is the one entry
   * written as a literal string instead of a LiquibaseType constant.
   */
  val JDBC_TYPE_CODE_TYPES: Map<HibernateSqlType, String> = mapOf(
    HibernateSqlType.BIT to LiquibaseType.BIT,
    HibernateSqlType.TINYINT to LiquibaseType.TINY_INT,
    HibernateSqlType.SMALLINT to LiquibaseType.SMALL_INT,
    HibernateSqlType.INTEGER to LiquibaseType.INT,
    HibernateSqlType.BIGINT to LiquibaseType.BIG_INT,
    HibernateSqlType.FLOAT to LiquibaseType.FLOAT,
    HibernateSqlType.REAL to LiquibaseType.REAL,
    HibernateSqlType.DOUBLE to LiquibaseType.DOUBLE,
    HibernateSqlType.NUMERIC to LiquibaseType.DECIMAL,
    HibernateSqlType.DECIMAL to LiquibaseType.DECIMAL,
    HibernateSqlType.CHAR to LiquibaseType.CHAR,
    HibernateSqlType.VARCHAR to LiquibaseType.VARCHAR,
    HibernateSqlType.LONGVARCHAR to LiquibaseType.VARCHAR,
    HibernateSqlType.LONG32VARCHAR to LiquibaseType.LONGVARCHAR,
    HibernateSqlType.DATE to LiquibaseType.DATE,
    HibernateSqlType.TIME to LiquibaseType.TIME,
    HibernateSqlType.TIMESTAMP to LiquibaseType.DATE_TIME,
    HibernateSqlType.BINARY to LiquibaseType.BINARY,
    HibernateSqlType.VARBINARY to LiquibaseType.VARBINARY,
    HibernateSqlType.LONGVARBINARY to LiquibaseType.LONGVARBINARY,
    HibernateSqlType.LONG32VARBINARY to LiquibaseType.LONGVARBINARY,
    HibernateSqlType.JAVA_OBJECT to LiquibaseType.VARBINARY,
    HibernateSqlType.BLOB to LiquibaseType.BLOB,
    HibernateSqlType.CLOB to LiquibaseType.CLOB,
    HibernateSqlType.BOOLEAN to LiquibaseType.BOOLEAN,
    HibernateSqlType.NCHAR to LiquibaseType.NCHAR,
    HibernateSqlType.NVARCHAR to LiquibaseType.NVARCHAR,
    HibernateSqlType.LONGNVARCHAR to LiquibaseType.NVARCHAR,
    HibernateSqlType.LONG32NVARCHAR to LiquibaseType.LONGNVARCHAR,
    HibernateSqlType.NCLOB to LiquibaseType.NCLOB,
    HibernateSqlType.SQLXML to "xml",
    HibernateSqlType.TIMESTAMP_WITH_TIMEZONE to LiquibaseType.DATE_TIME,
    HibernateSqlType.TIME_WITH_TIMEZONE to LiquibaseType.TIME,
    HibernateSqlType.UUID to LiquibaseType.UUID,
    HibernateSqlType.JSON to LiquibaseType.CLOB,
    HibernateSqlType.INET to LiquibaseType.VARBINARY,
    HibernateSqlType.TIMESTAMP_UTC to LiquibaseType.DATE_TIME,
    HibernateSqlType.INTERVAL_SECOND to LiquibaseType.DECIMAL,
    HibernateSqlType.GEOMETRY to LiquibaseType.VARBINARY,
    HibernateSqlType.POINT to LiquibaseType.VARBINARY,
    HibernateSqlType.GEOGRAPHY to LiquibaseType.VARBINARY,
  )


  /**
   * Keep this property above DATABASE_INDEPENDENT_TYPES. Kotlin runs property initializers in
   * declaration order, and that map reads several types from this instance.
   */
  private val vladmihalceaHibernateTypes: VladmihalceaHibernateTypes = VladmihalceaHibernateTypes.getInstance(project)

  @JvmField
  val DATABASE_INDEPENDENT_TYPES: Map<Datatypes.BasicDatatype, String> = mapOf(
    Datatypes.BasicDatatype.Boolean to LiquibaseType.BOOLEAN,
    Datatypes.BasicDatatype.ByteArray to LiquibaseType.BLOB,
    Datatypes.BasicDatatype.Blob to LiquibaseType.BLOB,
    Datatypes.BasicDatatype.String to LiquibaseType.VARCHAR,
    Datatypes.BasicDatatype.Clob to LiquibaseType.CLOB,
    Datatypes.BasicDatatype.NClob to LiquibaseType.NCLOB,
    Datatypes.BasicDatatype.Character to LiquibaseType.CHAR,
    Datatypes.BasicDatatype.Date to LiquibaseType.DATE_TIME,
    Datatypes.BasicDatatype.SqlTimestamp to LiquibaseType.DATE_TIME,
    Datatypes.BasicDatatype.Instant to LiquibaseType.DATE_TIME,
    Datatypes.BasicDatatype.LocalDateTime to LiquibaseType.DATE_TIME,
    Datatypes.BasicDatatype.OffsetDateTime to LiquibaseType.DATE_TIME,
    Datatypes.BasicDatatype.ZonedDateTime to LiquibaseType.DATE_TIME,
    Datatypes.BasicDatatype.Calendar to LiquibaseType.DATE_TIME,
    Datatypes.BasicDatatype.SqlDate to LiquibaseType.DATE,
    Datatypes.BasicDatatype.LocalDate to LiquibaseType.DATE,
    Datatypes.BasicDatatype.SqlTime to LiquibaseType.TIME,
    Datatypes.BasicDatatype.LocalTime to LiquibaseType.TIME,
    Datatypes.BasicDatatype.OffsetTime to LiquibaseType.TIME, //TODO: WithTimeZone
    Datatypes.BasicDatatype.BigDecimal to LiquibaseType.DECIMAL,
    Datatypes.BasicDatatype.BigInteger to LiquibaseType.DECIMAL,
    Datatypes.BasicDatatype.Double to LiquibaseType.DOUBLE,
    Datatypes.BasicDatatype.Float to LiquibaseType.FLOAT,
    Datatypes.BasicDatatype.Integer to LiquibaseType.INT,
    Datatypes.BasicDatatype.Short to LiquibaseType.SMALL_INT,
    Datatypes.BasicDatatype.Long to LiquibaseType.BIG_INT,
    Datatypes.BasicDatatype.UByte to LiquibaseType.SMALL_INT,
    Datatypes.BasicDatatype.UShort to LiquibaseType.SMALL_INT,
    Datatypes.BasicDatatype.UInteger to LiquibaseType.INT,
    Datatypes.BasicDatatype.ULong to LiquibaseType.BIG_INT,
    Datatypes.BasicDatatype.Duration to LiquibaseType.BIG_INT,
    Datatypes.BasicDatatype.LobString to LiquibaseType.CLOB,
    Datatypes.BasicDatatype.Url to LiquibaseType.VARCHAR,
    Datatypes.BasicDatatype.Uri to LiquibaseType.VARCHAR,
    Datatypes.BasicDatatype.Locale to LiquibaseType.VARCHAR,
    Datatypes.BasicDatatype.Currency to LiquibaseType.VARCHAR,
    Datatypes.BasicDatatype.Class to LiquibaseType.VARCHAR,
    Datatypes.BasicDatatype.CharacterArray to LiquibaseType.VARCHAR,
    Datatypes.BasicDatatype.TimeZone to LiquibaseType.VARCHAR,
    Datatypes.BasicDatatype.UUID to LiquibaseType.UUID,
    Datatypes.BasicDatatype.Byte to LiquibaseType.TINY_INT,
    Datatypes.BasicDatatype.ZoneOffset to LiquibaseType.VARCHAR,
    Datatypes.BasicDatatype.InetAddress to LiquibaseType.VARBINARY,
    HibernateTypes.textType to LiquibaseType.CLOB,
    HibernateTypes.nTextType to LiquibaseType.NCLOB,
    HibernateTypes.nationalizedType to LiquibaseType.NVARCHAR,
    vladmihalceaHibernateTypes.year to LiquibaseType.SMALL_INT,
    vladmihalceaHibernateTypes.ZoneId to LiquibaseType.VARCHAR,
    vladmihalceaHibernateTypes.month to LiquibaseType.SMALL_INT,
    vladmihalceaHibernateTypes.jsonNode to LiquibaseType.VARCHAR,
    vladmihalceaHibernateTypes.yearMonth to LiquibaseType.DATE,
    vladmihalceaHibernateTypes.yearMonthIntegerType to LiquibaseType.INT,
    vladmihalceaHibernateTypes.yearMonthTimestampType to LiquibaseType.DATE_TIME,
    vladmihalceaHibernateTypes.yearMonthEpochType to LiquibaseType.SMALL_INT,
    vladmihalceaHibernateTypes.monthDay to LiquibaseType.DATE,
    vladmihalceaHibernateTypes.monthDayIntegerType  to LiquibaseType.INT,
    vladmihalceaHibernateTypes.jsonBlobType to LiquibaseType.BLOB,
    vladmihalceaHibernateTypes.JsonStringType to LiquibaseType.VARCHAR,
  )

  /**
   * Serves only as a namespace for the constants in its companion object. Because they are const
   * vals, callers get the literal strings inlined at compile time.
   */
  interface LiquibaseType {
    companion object {
      const val BIG_INT = "BIGINT"
      const val BLOB = "BLOB"
      const val BOOLEAN = "BOOLEAN"
      const val CHAR = "CHAR"
      const val CLOB = "CLOB"
      const val CURRENCY = "CURRENCY"

      const val DATE = "DATE"

      /**
       * The constant name has an underscore, but its value "DATETIME" does not.
       */
      const val DATE_TIME = "DATETIME"

      const val DECIMAL = "DECIMAL"

      const val DOUBLE = "DOUBLE"

      const val FLOAT = "FLOAT"

      const val REAL = "REAL"

      const val INT = "INT"

      const val MEDIUM_INT = "MEDIUMINT"

      const val NCHAR = "NCHAR"

      const val NCLOB = "NCLOB"

      const val NUMBER = "NUMBER"

      const val NVARCHAR = "NVARCHAR"

      const val SMALL_INT = "SMALLINT"

      const val TIME = "TIME"

      const val TIMESTAMP = "TIMESTAMP"

      const val TINY_INT = "TINYINT"

      const val VARCHAR = "VARCHAR"
      /**
       * These two constants and LONGVARBINARY are lowercase, unlike the rest. An exact,
       * case-sensitive comparison against an uppercase spelling would not match them.
       */
      const val LONGNVARCHAR = "longnvarchar"
      const val LONGVARCHAR = "longvarchar"

      const val UUID = "UUID"

      const val XML = "XML"
      const val BINARY = "BINARY"
      const val VARBINARY = "VARBINARY"
      const val BIT = "BIT"

      const val LONGVARBINARY = "longvarbinary"
    }
  }

  /**
   * Holds checks that work on type name strings alone, so they need no project.
   */
  companion object {
    @JvmStatic
    fun isClobType(sqlType: String): Boolean {
      // The whole string is compared, ignoring case. For example, "clob", "Clob" and "NCLOB"
      // return true. "CLOB(1000)" and "TEXT" return false, because a size suffix or any other name
      // does not match.
      return LiquibaseType.CLOB.equals(sqlType, ignoreCase = true) || LiquibaseType.NCLOB.equals(sqlType, ignoreCase = true)
    }
  }
}
