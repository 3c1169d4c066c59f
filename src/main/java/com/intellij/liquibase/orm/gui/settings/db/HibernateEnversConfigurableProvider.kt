/*
 * Supplies a new HibernateEnversConfigurable for each requested project through the
 * DatabaseConfigurableProvider extension.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.liquibase.orm.extension.DatabaseConfigurableProvider
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project

class HibernateEnversConfigurableProvider : DatabaseConfigurableProvider {
  override fun getConfigurable(project: Project): Configurable {
    return HibernateEnversConfigurable(project)
  }
}
