/*
 * Stores per-DBMS settings as a database-info tag: an id, an enabled flag and a list of
 * MappingType entries. Equality covers all three fields. copy() builds a new instance with its own
 * list, filled by calling copy() on each mapping.
 */
package com.intellij.liquibase.orm.config

import com.intellij.util.xmlb.annotations.Tag
import com.intellij.util.xmlb.annotations.XCollection

@Tag("database-info")
class DatabaseInfo {
    @Tag("dbms-id")
    var dbmsId: String? = null

    var isEnabled: Boolean = false

    @XCollection(propertyElementName = "mapping-types")
    var mappingTypes: MutableList<MappingType> = mutableListOf()

    override fun toString(): String {
        // A null id is shown as an empty string.
        return dbmsId ?: ""
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DatabaseInfo

        if (dbmsId != other.dbmsId) return false
        if (isEnabled != other.isEnabled) return false
        if (mappingTypes != other.mappingTypes) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dbmsId?.hashCode() ?: 0
        result = 31 * result + isEnabled.hashCode()
        result = 31 * result + mappingTypes.hashCode()
        return result
    }

    /**
     * Counts as empty when the entry is disabled and has no mappings, whatever dbmsId holds.
     */
    fun isEmpty() = !isEnabled && mappingTypes.isEmpty()

    fun copy(): DatabaseInfo {
        val copy = DatabaseInfo()
        copy.dbmsId = dbmsId
        copy.isEnabled = isEnabled
        // A fresh list is built, so adding to or removing from the copy's list leaves this
        // instance's list unchanged.
        copy.mappingTypes = mappingTypes.mapTo(mutableListOf()) { it.copy() }
        return copy
    }
}
