package com.intellij.liquibase.orm.ddl.model

/**
 * An index of the entity model; a column name may end in " desc".
 */
open class JIndex(val name: String, val isUnique: Boolean, val columns: List<String>)
