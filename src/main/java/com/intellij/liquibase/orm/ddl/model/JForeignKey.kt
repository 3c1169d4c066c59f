package com.intellij.liquibase.orm.ddl.model

import liquibase.structure.core.ForeignKeyConstraintType

/**
 * A foreign key of [foreignKeyTable] that references [primaryKeyTable]; the two column lists pair
 * by position.
 */
class JForeignKey @JvmOverloads constructor(
    val name: String,
    val primaryKeyTable: JTable,
    val foreignKeyTable: JTable,
    val onDelete: ForeignKeyConstraintType? = null,
) {
    val foreignKeyColumns: MutableList<String> = mutableListOf()
    val primaryKeyColumns: MutableList<String> = mutableListOf()
}
