/*
 * An extension hook that gives the settings framework a new DiffChangesConfigurable on each call
 * for a project.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.liquibase.orm.extension.DatabaseConfigurableProvider
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project

class DiffChangesConfigurableProvider : DatabaseConfigurableProvider {
    override fun getConfigurable(project: Project): Configurable = DiffChangesConfigurable(project)
}
