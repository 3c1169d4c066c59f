/*
 * Hangs exactly one Liquibase root node under the ORM root logical model, and only when the
 * project's LiquibaseHelper reports Liquibase support. LiquibaseFilesProvider then supplies that
 * root's children.
 */
package com.intellij.liquibase.orm.provider

import com.intellij.ide.structureView.logical.LogicalStructureElementsProvider
import com.intellij.jpa.jpb.model.orm.toolwindow.logical.OrmRootLogicalModel
import com.intellij.liquibase.orm.LiquibaseHelper

class LiquibaseProjectRootProvider : LogicalStructureElementsProvider<OrmRootLogicalModel, LiquibaseProjectRoot> {
  override fun isApplicable(parent: OrmRootLogicalModel): Boolean {
    return LiquibaseHelper.getInstance(parent.project).isLiquibaseSupported(parent.project)
  }

  override fun getElements(parent: OrmRootLogicalModel): List<LiquibaseProjectRoot> {
    return listOf(LiquibaseProjectRoot(parent.project))
  }
}
