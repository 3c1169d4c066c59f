/*
 * Settings page for custom type mappings that delegates every state call (modified check, apply,
 * reset) to one DatabaseMigrationPanel. ID and DISPLAY_NAME identify the page in the settings tree
 * and search.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.jpa.jpb.model.help.JpaHelpConstants
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import javax.swing.JComponent

class TypeMappingsConfigurable(val project: Project)  : Configurable, SearchableConfigurable {
    companion object {
        val ID = "com.intellij.jpa.jpb.model.ui.settings.db.TypeMappingsConfigurable"
        val DISPLAY_NAME: String = LiquibaseResourceBundle.message("typeMappings.configurable.title")
    }

    /**
     * Lazy creation means the first of createComponent, isModified, apply or reset builds the
     * panel, and all later calls share that same instance.
     */
    val panel: DatabaseMigrationPanel by lazy {
        DatabaseMigrationPanel(project)
    }
    override fun createComponent(): JComponent {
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

    override fun getDisplayName() = DISPLAY_NAME

    override fun getHelpTopic() = JpaHelpConstants.PluginDoc.customTypeMappings

    override fun getId() = ID
}
