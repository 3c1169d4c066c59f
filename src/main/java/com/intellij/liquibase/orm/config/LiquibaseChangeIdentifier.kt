/*
 * Identifies a change by tag name and id, serialized as an exclude-change XML element. Ids compare
 * case-insensitively, while tag names must match exactly.
 */
package com.intellij.liquibase.orm.config

import com.intellij.jpa.jpb.model.core.pg.PgKeepClassMembers
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag

@Tag("exclude-change")
class LiquibaseChangeIdentifier(
    @get:Attribute("tagName") var tagName: String? = null,
    @get:Attribute("idName") var idName: String? = null
) : PgKeepClassMembers {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LiquibaseChangeIdentifier

        if (tagName != other.tagName) return false
        if (idName?.lowercase() != other.idName?.lowercase()) return false

        return true
    }

    override fun hashCode(): Int {
        var result = tagName?.hashCode() ?: 0
        // Lowercasing the id here matches equals, so ids that differ only in case, such as
        // PK_Users and pk_users, hash alike.
        result = 31 * result + (idName?.lowercase()?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "$tagName($idName)"
    }
}
