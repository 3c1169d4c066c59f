/*
 * Labels a LiquibaseModule node with its module's name and gives it the module-directory icon.
 */
package com.intellij.liquibase.orm.provider

import com.intellij.icons.AllIcons
import com.intellij.ide.presentation.PresentationProvider
import javax.swing.Icon

class LiquibaseModulePresentationProvider : PresentationProvider<LiquibaseModule>() {
  override fun getName(t: LiquibaseModule): String = t.module.name

  override fun getIcon(t: LiquibaseModule): Icon = AllIcons.Actions.ModuleDirectory
}
