/*
 * Makes the dialog's target database and diff scope match a chosen persistence unit.
 */
package com.intellij.liquibase.orm.gui

internal class PersistenceUnitDiffScopeUpdate(
    private val dialog: DiffChangeLogCreationDialog,
    private val dbConnectionId: String?,
    private val persistenceUnitName: String
) {
    fun run() {
        // If the field is enabled and no item matches the id, a single item is picked, and
        // otherwise the selection is cleared.
        if (dialog.targetDbField.isEnabled && !dialog.targetDbField.selectByDataSourceId(dbConnectionId)) {
            if (dialog.targetDbField.field.itemCount == 1) {
                dialog.targetDbField.field.selectedIndex = 0
            }
            else {
                dialog.targetDbField.field.selectedItem = null
            }
        }

        val defaultSearchScopeId = dialog.persistenceUnitConfig.findByName(persistenceUnitName)?.defaultSearchScope
        val defaultScope = DiffScope.findById(defaultSearchScopeId)
        // SelectedEntities is never applied here, because it depends on files chosen separately.
        if (defaultScope != null && defaultScope != DiffScope.SelectedEntities) {
            dialog.diffScopeComboBox.childComponent.selectedItem = defaultScope
        }
    }
}
