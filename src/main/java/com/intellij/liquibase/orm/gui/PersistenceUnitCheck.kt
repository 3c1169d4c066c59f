/*
 * Shows validation for the source model and returns true if the user confirms.
 */
package com.intellij.liquibase.orm.gui

class PersistenceUnitCheck(private val dialog: DiffChangeLogCreationDialog) {
    suspend fun run(): Boolean {
        return PersistenceUnitValidationDialog(dialog.sourceModelField).showAndGet()
    }
}
