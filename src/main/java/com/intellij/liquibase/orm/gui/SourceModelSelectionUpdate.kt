/*
 * Handles a change of source persistence unit. It refreshes the diff scope combo, looks up the
 * unit's data store inside a read action, and then passes that store's id to
 * PersistenceUnitDiffScopeUpdate on the EDT.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SourceModelSelectionUpdate(
    private val dialog: DiffChangeLogCreationDialog,
    private val selectedPu: OrmUnit?,
    private val persistenceUnitName: String
) {
    suspend fun run() {
        dialog.diffScopeComboBox.updateByPuAsync(selectedPu)
        // If no unit is selected, the lookup is skipped and a null id is passed on.
        val associatedDataStore = selectedPu?.let {
            readAction {
                OrmUtil.getAssociatedDataStore(dialog.project, it)
            }
        }
        val dbConnectionId = associatedDataStore?.id
        // The update changes Swing components, so it must run on the event dispatch thread.
        withContext(Dispatchers.EDT) {
            PersistenceUnitDiffScopeUpdate(dialog, dbConnectionId, persistenceUnitName).run()
        }
    }
}
