/*
 * Extension that returns a new type-mappings settings page each time it is asked for a project's
 * configurable.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.liquibase.orm.extension.DatabaseConfigurableProvider
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project

class TypeMappingsConfigurableProvider : DatabaseConfigurableProvider {
    override fun getConfigurable(project: Project): Configurable {
        return TypeMappingsConfigurable(project)
    }

}
