package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.orm.model.OrmUnit

object LiquibaseModelUtils {

    /**
     * Brings the diff dialog in line with the selected persistence unit: its scope, its default
     * target connection and its stored default scope.
     */
    suspend fun syncSourceModel(dialog: DiffChangeLogCreationDialog, selectedPu: OrmUnit?, puName: String) {
        SourceModelSelectionUpdate(dialog, selectedPu, puName).run()
    }
}
