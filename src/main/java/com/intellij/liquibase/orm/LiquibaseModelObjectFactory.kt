/*
 * Base factory that builds Liquibase table, column, index-column and sequence objects, passing
 * each name through the physical naming strategy that a subclass supplies.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import liquibase.structure.core.Column
import liquibase.structure.core.Sequence
import liquibase.structure.core.Table

abstract class LiquibaseModelObjectFactory {
    abstract val namingStrategy: PhysicalNamingStrategy

    fun createTable(name: String): Table =
            Table().setName(namingStrategy.toTableName(name))

    fun createColumn(name: String): Column =
            Column().setName(namingStrategy.toColumnName(name))

    fun createIndexColumn(name: String): Column {
        val column = Column()
        // A case-insensitive " desc" suffix is cut off before naming and marks the column
        // descending, so "created_at DESC" is named from "created_at" and sorted descending.
        if (name.endsWith(" desc", true)) {
            column.setName(namingStrategy.toColumnName(name.substring(0, name.length - " desc".length)))
            column.setDescending(true)
        } else {
            column.setName(namingStrategy.toColumnName(name))
        }
        return column
    }

    fun createSequence(name: String): Sequence =
            Sequence().setName(namingStrategy.toSequenceName(name))
}
