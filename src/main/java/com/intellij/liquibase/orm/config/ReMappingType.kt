/*
 * Describes one mapping from an SQL type name to a Java class name, with an optional
 * column-definition flag, stored as attributes of a mapping-type element. equals, hashCode and
 * copy all cover the same three fields, so ReDatabaseInfo list comparisons match entries field by
 * field.
 */
package com.intellij.liquibase.orm.config

import com.intellij.jpa.jpb.model.core.pg.PgKeepClassMembers
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag

@Tag("mapping-type")
class ReMappingType : PgKeepClassMembers {

  @Attribute("sql-type")
  var sqlType: String? = null

  @Attribute("java-class")
  var javaClass: String? = null

  @Attribute("use-column-definition")
  var useColumnDefinition: Boolean? = null

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // the cast selects the runtime class extension instead of the javaClass property
    if ((this as Any).javaClass != other?.javaClass) return false
    other as ReMappingType
    // Here javaClass is the String property, so this compares mapped class names, not runtime
    // classes.
    if (javaClass != other.javaClass) return false
    if (sqlType != other.sqlType) return false
    if (useColumnDefinition != other.useColumnDefinition) return false
    return true
  }

  override fun hashCode(): Int {
    // Null fields hash as 0, keeping hashCode consistent with equals.
    var result = sqlType?.hashCode() ?: 0
    result = 31 * result + (javaClass?.hashCode() ?: 0)
    result = 31 * result + (useColumnDefinition?.hashCode() ?: 0)
    return result
  }

  fun copy(): ReMappingType {
    val copy = ReMappingType()
    copy.javaClass = javaClass
    copy.sqlType = sqlType
    copy.useColumnDefinition = useColumnDefinition
    return copy
  }
}
