package com.intellij.liquibase.orm.gui

import com.intellij.liquibase.orm.config.LiquibaseChange

/**
 * What the changelog preview dialog offers: tree drag and drop, the changelog and changeset fields
 * that can be edited, the danger levels to select by and the save types.
 */
class PreviewDialogSettings(
    val withDnD: Boolean = true,
    val includeSettingsEnabled: Boolean = true,
    val fileTypeSettingsEnabled: Boolean = true,
    val withContexts: Boolean = true,
    val withLabels: Boolean = true,
    val withDbms: Boolean = true,
    val changeSetEditingAllowed: Boolean = true,
    val supportedDangerLevels: Collection<LiquibaseChange.DangerLevel> = LiquibaseChange.DangerLevel.entries,
    private val saveTypes: Collection<ChangeLogModel.SaveType> = ChangeLogModel.SaveType.entries,
) {
    fun getAvailableSaveTypes(): Collection<ChangeLogModel.SaveType> = saveTypes
}
