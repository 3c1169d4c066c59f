/*
 * A settings page that hands every lifecycle call to one LiquibaseChangesAndExcludePanel for the
 * project. The panel is created lazily, so isModified, apply or reset will create it if they run
 * before createComponent. disposeUIResources releases it through Disposer, which ties the panel's
 * cleanup to the point where the page's UI is dropped.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.jpa.jpb.model.help.JpaHelpConstants
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer

class DiffChangesConfigurable(val project: Project) : Configurable, SearchableConfigurable {

    private val panel: LiquibaseChangesAndExcludePanel by lazy { LiquibaseChangesAndExcludePanel(project) }

    override fun createComponent() = panel

    override fun isModified(): Boolean = panel.isModified()

    override fun apply() = panel.apply()

    override fun reset() = panel.reset()

    override fun disposeUIResources() = Disposer.dispose(panel)

    override fun getDisplayName(): String = LiquibaseResourceBundle.message("diffChanges.configurable.title")

    override fun getHelpTopic(): String = JpaHelpConstants.PluginDoc.dbPreviewWindow

    override fun getId(): String = ID

    companion object {
        /**
         * getId returns this fixed string to identify the page.
         */
        val ID = "com.intellij.liquibase.common.gui.settings.db.DiffChangesConfigurable"
    }

}
