/*
 * Holds one DBMS id with its list of SQL-to-Java mapping types, serialized as a database-info
 * element. Equality and hashing cover both the id and the whole list. The list comparison relies
 * on ReMappingType.equals. copy builds a new list of copied mapping types, so editing the copy's
 * entries leaves this instance unchanged.
 */
package com.intellij.liquibase.orm.config

import com.intellij.jpa.jpb.model.core.pg.PgKeepClassMembers
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag
import com.intellij.util.xmlb.annotations.XCollection

@Tag("database-info")
class ReDatabaseInfo : PgKeepClassMembers {

  @Attribute("dbms-id")
  var dbmsId: String? = null

  @XCollection(propertyElementName = "mapping-types")
  var mappingTypes: MutableList<ReMappingType> = ArrayList()

  override fun toString(): String {
    // A null id is shown as an empty string rather than "null".
    return dbmsId ?: ""
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as ReDatabaseInfo
    if (dbmsId != other.dbmsId) return false
    if (mappingTypes != other.mappingTypes) return false
    return true
  }

  override fun hashCode(): Int {
    var result = dbmsId?.hashCode() ?: 0
    result = 31 * result + mappingTypes.hashCode()
    return result
  }

  fun isEmpty(): Boolean {
    // Empty means no mapping types, even when dbmsId is set.
    return mappingTypes.isEmpty()
  }

  fun copy(): ReDatabaseInfo {
    val copy = ReDatabaseInfo()
    copy.dbmsId = dbmsId
    copy.mappingTypes = mappingTypes.mapTo(mutableListOf()) { it.copy() }
    return copy
  }
}
