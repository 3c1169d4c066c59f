package com.intellij.liquibase.orm.config

import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag

/**
 * How primary-key constraints are named: the prefix goes before the table name, e.g. "PK" gives
 * "PK_ORDERS".
 */
@Tag("pk-constraint-name")
class PkConstraintName {

    @get:Attribute("prefix")
    var prefix: String? = null

    override fun equals(other: Any?): Boolean = other is PkConstraintName && prefix == other.prefix

    override fun hashCode(): Int = prefix?.hashCode() ?: 0
}
