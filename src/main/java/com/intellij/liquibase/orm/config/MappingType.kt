package com.intellij.liquibase.orm.config

import com.intellij.jpa.jpb.model.core.pg.PgKeepClassMembers
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag

/**
 * A user's mapping of a Java type to an SQL type of one DBMS, with the parameters the SQL type
 * takes from the attribute (e.g. VARCHAR takes the length, DECIMAL precision and scale).
 */
@Tag("mapping-type")
class MappingType : PgKeepClassMembers {

  @Attribute("java-class")
  var javaClass: String? = null

  @Attribute("sql-type")
  var sqlType: String? = null

  @Attribute("sql-type-parameter")
  var sqlTypeParameter: SqlTypeParameter? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // the cast selects the runtime class extension instead of the javaClass property
    if ((this as Any).javaClass != other?.javaClass) return false
    other as MappingType
    if (javaClass != other.javaClass) return false
    if (sqlType != other.sqlType) return false
    if (sqlTypeParameter != other.sqlTypeParameter) return false
    return true
  }

  override fun hashCode(): Int {
    var result = javaClass?.hashCode() ?: 0
    result = 31 * result + (sqlType?.hashCode() ?: 0)
    result = 31 * result + (sqlTypeParameter?.hashCode() ?: 0)
    return result
  }

  fun copy(): MappingType {
    val copy = MappingType()
    copy.javaClass = javaClass
    copy.sqlType = sqlType
    copy.sqlTypeParameter = sqlTypeParameter
    return copy
  }

  enum class SqlTypeParameter(private val presentation: String) {
    NOTHING("Nothing"),
    LENGTH("Length"),
    PRECISION_SCALE("Precision, scale");

    override fun toString(): String = presentation
  }
}
