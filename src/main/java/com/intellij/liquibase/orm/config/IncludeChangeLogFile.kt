/*
 * Wraps one changelog file path, serialized as an XML tag attribute. toString shows the path, or
 * empty text when it is null.
 */
package com.intellij.liquibase.orm.config

import com.intellij.jpa.jpb.model.core.pg.PgKeepClassMembers
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag

@Tag("include-changelog-file")
class IncludeChangeLogFile @JvmOverloads constructor(@Attribute("path") var path: String? = null) : PgKeepClassMembers {

    override fun toString(): String = path ?: ""
}
