/*
 * Dialog that shows a description label above a database-type selection panel. OK is blocked until
 * at least one type is chosen, and commit writes the choice into the project's
 * DatabaseMigrationConfig state.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.liquibase.orm.gui.settings.db.DbTypeSelectionPanel
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.components.JBLabel
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

abstract class AbstractDbTypeSelectionDialog(project: Project) : HDialogWrapper(project) {
    /**
     * Set only in createCenterPanel, so doValidate and commit depend on that having run first.
     */
    private lateinit var dbTypeCheckBoxPanel: DbTypeSelectionPanel

    override fun createCenterPanel(): JComponent? {
        val panel = JPanel(BorderLayout(0, 8))

        dbTypeCheckBoxPanel = DbTypeSelectionPanel()

        val descriptionLabel = JBLabel(descriptionText())
        panel.add(descriptionLabel, BorderLayout.NORTH)
        panel.add(dbTypeCheckBoxPanel, BorderLayout.CENTER)
        return panel
    }

    /**
     * Each subclass supplies the label text shown above the checkboxes.
     */
    @NlsContexts.Label
    protected abstract fun descriptionText():String

    override fun doValidate(): ValidationInfo? {
        // With nothing selected this returns the bundle's error message; otherwise the base class
        // decides.
        return if (!dbTypeCheckBoxPanel.isAnySelected()) ValidationInfo(LiquibaseResourceBundle.message("no.select.db.type")) else super.doValidate()
    }

    override fun commit() {
        dbTypeCheckBoxPanel.commit(DatabaseMigrationConfig.getInstance(project).state)
    }
}
