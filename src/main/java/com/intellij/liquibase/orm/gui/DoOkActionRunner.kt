/*
 * Runs the dialog's OK action from a suspending caller.
 */
package com.intellij.liquibase.orm.gui

internal class DoOkActionRunner(private val dialog: DiffChangeLogCreationDialog) {
    suspend fun run() {
        dialog.doOKAction()
    }
}
