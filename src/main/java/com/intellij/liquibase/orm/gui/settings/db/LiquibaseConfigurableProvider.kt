/*
 * Supplies a new LiquibaseConfigurable for the given project each time the database configurable
 * extension asks for one.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.liquibase.orm.extension.DatabaseConfigurableProvider
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project

class LiquibaseConfigurableProvider : DatabaseConfigurableProvider{
    override fun getConfigurable(project: Project): Configurable {
        return LiquibaseConfigurable(project)
    }
}
