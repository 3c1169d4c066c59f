/*
 * Presents one IDE module as a logical-structure container whose children are the module's
 * top-level Liquibase changelog models. Both methods ask every registered LiquibaseSearcher for
 * changelog files in the module scope. hasElements stops at the first file found, while
 * getElements builds models through the logical structure providers and drops files that another
 * changelog includes.
 */
package com.intellij.liquibase.orm.provider

import com.intellij.ide.presentation.Presentation
import com.intellij.ide.structureView.logical.LogicalStructureElementsProvider
import com.intellij.ide.structureView.logical.model.LogicalContainer
import com.intellij.liquibase.core.extension.LiquibaseSearcher
import com.intellij.liquibase.core.structure.model.LiquibaseFileLogicalModel
import com.intellij.openapi.module.Module

@Presentation(provider = LiquibaseModulePresentationProvider::class)
data class LiquibaseModule(val module: Module) : LogicalContainer<LiquibaseFileLogicalModel> {

  fun hasElements(): Boolean {
    return LiquibaseSearcher.getAllImplementations(module.project)
      .any { liquibaseSearch -> liquibaseSearch.collectChangelogFiles(module.moduleScope).any() }
  }

  override fun getElements(): List<LiquibaseFileLogicalModel> {
    val allFiles = LiquibaseSearcher.getAllImplementations(module.project)
      .asSequence()
      .flatMap { liquibaseSearcher -> liquibaseSearcher.collectChangelogFiles(module.moduleScope) }
      .flatMap { psiFile ->
        LogicalStructureElementsProvider.getProviders(psiFile).asSequence()
          .flatMap { it.getElements(psiFile) }
      }
      .filterIsInstance<LiquibaseFileLogicalModel>()
      .toList()
    // Every file pulled in by an include across all the module's changelogs; if A includes B, only
    // A is returned and B stays nested under it.
    val allIncludes = allFiles.asSequence()
      .flatMap { it.getIncludes() }
      .flatMap { it.includedFiles }
      .toSet()

    // Only files not included by another changelog are top-level
    return allFiles
      .filter { it.file !in allIncludes }
  }
}
