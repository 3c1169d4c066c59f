/*
 * Registers the Liquibase settings page under a fixed ID and display name. The panel is created
 * lazily and reused, and isModified, apply and reset are forwarded to it, so the change tracking
 * and load/save logic live in LiquibasePanel.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.jpa.jpb.model.help.JpaHelpConstants
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project

class LiquibaseConfigurable(val project: Project): Configurable, SearchableConfigurable {

    companion object {
        val ID = "com.intellij.liquibase.common.gui.settings.db.LiquibaseConfigurable"
        val DISPLAY_NAME = "Liquibase"

    }

    /**
     * Lazy creation gives createComponent and every later call the same panel instance; calling
     * isModified or reset first would also build it.
     */
    private val panel by lazy {
        LiquibaseCommonPanel(project)
    }

    override fun createComponent(): LiquibaseCommonPanel {
        return panel
    }

    override fun isModified(): Boolean {
        return panel.isModified()
    }

    override fun apply() {
        panel.apply()
    }

    override fun reset() {
        panel.reset()
    }

    override fun getDisplayName(): String {
        return DISPLAY_NAME
    }

    override fun getId(): String {
        return ID
    }

    override fun getHelpTopic(): String {
        return JpaHelpConstants.PluginDoc.liquibaseSettings
    }
}
