/*
 * Labels the project-level Liquibase node with the localized "liquibase" bundle message and the
 * Liquibase provider icon; the node's project affects neither.
 */
package com.intellij.liquibase.orm.provider

import com.intellij.icons.AllIcons
import com.intellij.ide.presentation.PresentationProvider
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import javax.swing.Icon

class LiquibaseRootPresentationProvider : PresentationProvider<LiquibaseProjectRoot>() {
  override fun getName(t: LiquibaseProjectRoot): String = LiquibaseResourceBundle.message("liquibase")

  override fun getIcon(t: LiquibaseProjectRoot): Icon = AllIcons.Providers.Liquibase
}
