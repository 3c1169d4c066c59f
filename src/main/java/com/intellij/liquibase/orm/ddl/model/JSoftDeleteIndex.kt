package com.intellij.liquibase.orm.ddl.model

/**
 * An index that also covers the soft-delete column, which always comes last.
 */
class JSoftDeleteIndex(name: String, unique: Boolean, columns: List<String>, val softDeleteColumn: String) :
    JIndex(name, unique, columns)
