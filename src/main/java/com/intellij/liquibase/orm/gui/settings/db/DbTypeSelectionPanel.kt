/*
 * Builds a row of small forms pairing each database type's label and icon with a checkbox, and
 * writes the checked types back into a migration state's database list. Construction walks
 * DbType.uniqueMainTypes, pre-checks the types in the given list and records every checkbox in one
 * map. commit, setSelectedDbIds, isAnySelected and addActionListener all work only through that
 * map, so they reach just the checkboxes created at construction.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.ui.StudioMigLayout
import com.intellij.jpa.jpb.model.util.JpaUiUtil
import com.intellij.liquibase.orm.config.DatabaseInfo
import com.intellij.liquibase.orm.config.DatabaseMigrationState
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.panels.HorizontalLayout
import com.intellij.ui.scale.JBUIScale
import net.miginfocom.layout.AC
import net.miginfocom.layout.LC
import java.awt.event.ActionListener
import javax.swing.JCheckBox
import javax.swing.JPanel

class DbTypeSelectionPanel(selectedTypes: List<DbType> = emptyList(), private val columnComponentCount: Int = 4) : JPanel(
    HorizontalLayout(JBUIScale.scale(10))) {


    /**
     * mutableMapOf keeps insertion order, so entries follow the order of DbType.uniqueMainTypes.
     */
    private val dbTypeCheckBoxMap: MutableMap<DbType, JCheckBox> = mutableMapOf()

    init {
        dbTypeCheckBoxMap.clear()
        var form = createFormPanel()
        DbType.uniqueMainTypes.withIndex().forEach { (index, dbType) ->
            val label = JBLabel(dbType.id)
            label.icon = JpaUiUtil.getDbTypeIcon(dbType)

            val checkBox = JBCheckBox()
            if (selectedTypes.contains(dbType)) checkBox.isSelected = true
            form.add(label)
            form.add(checkBox)

            // A form is closed after every columnComponentCount pairs. With the default 4 and ten
            // types, indices 3 and 7 close two forms, and the last two pairs go into a third form
            // after the loop.
            if (index % columnComponentCount == columnComponentCount - 1) {
                add(form)
                form = createFormPanel()
            }
            dbTypeCheckBoxMap[dbType] = checkBox
        }
        // The last form holds the remaining pairs when the count is not a multiple.
        if (form.componentCount > 0) add(form)
    }

    private fun createFormPanel(): JPanel {
        // wrapAfter(2) puts each label beside its checkbox, so each pair takes one row.
        return JPanel(
            StudioMigLayout(
                LC().insets("0px").fillX().hideMode(3).wrapAfter(2),
                AC().growPrio(200, 1),
                AC().align("top")))
    }

    fun commit(migrationState: DatabaseMigrationState) {
        val selectedTypes = dbTypeCheckBoxMap.entries.filter { it.value.isSelected }.map { it.key }
        val databaseInfos = migrationState.databaseInfos
        selectedTypes.forEach { dbType ->
            val existing = databaseInfos.find { it.dbmsId == dbType.id }
            if (existing != null) existing.isEnabled = true
            else {
                val dbInfo = DatabaseInfo()
                dbInfo.dbmsId = dbType.id
                dbInfo.isEnabled = true
                databaseInfos.add(dbInfo)
            }
        }
        val selectedIds = selectedTypes.map { it.id }
        // Entries whose id is not checked are switched off but stay in the list. This includes ids
        // that match no shown type.
        databaseInfos.filter { !selectedIds.contains(it.dbmsId) }
            .forEach { it.isEnabled = false }
    }

    fun addActionListener(listener: ActionListener) {
        dbTypeCheckBoxMap.forEach { (_, box) -> box.addActionListener(listener) }
    }

    fun setSelectedDbIds(selectedDatabaseIds: List<String?>) {
        // Ids with no matching type are ignored, and a null id never checks a box.
        dbTypeCheckBoxMap.forEach { (dbType, checkBox) -> checkBox.isSelected = selectedDatabaseIds.any { it == dbType.id } }
    }

    fun isAnySelected(): Boolean {
        return dbTypeCheckBoxMap.map { it.value }.any { it.isSelected }
    }

}
