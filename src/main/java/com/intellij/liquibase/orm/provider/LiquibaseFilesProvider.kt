package com.intellij.liquibase.orm.provider

import com.intellij.ide.structureView.logical.LogicalStructureElementsProvider
import com.intellij.openapi.project.ProjectUtil

class LiquibaseFilesProvider : LogicalStructureElementsProvider<LiquibaseProjectRoot, Any> {
  override fun getElements(parent: LiquibaseProjectRoot): List<Any> {
    // Modules with no changelog files are dropped first, so the single-module check counts only
    // modules that would show something.
    val modules = ProjectUtil.getModules(parent.project)
      .map { LiquibaseModule(it) }
      .filter { it.hasElements() }
    // A single module is skipped and its changelog files are shown directly
    return if (modules.size == 1) {
      modules.first().elements
    }
    else {
      modules
    }
  }
}
