/*
 * Answers Liquibase questions for a project by delegating to project services. LiquibaseHelper
 * checks support, LiquibaseManager locates the master changelog, DatabaseMigrationConfig gives
 * changelog folders, and ChangeLogWriterEP gates the quick fixes. LiquibaseCommandManager gives
 * the version, and LiquibaseChangesConfig gives configured labels and contexts. Every call reads
 * current settings, and the class keeps no state of its own.
 */
package com.intellij.liquibase.orm.provider

import com.intellij.codeInsight.daemon.quickFix.NewFileLocation
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.core.extension.LiquibaseFrameworkContextProvider
import com.intellij.liquibase.orm.LiquibaseCommandManager
import com.intellij.liquibase.orm.LiquibaseHelper
import com.intellij.liquibase.orm.LiquibaseManager
import com.intellij.liquibase.orm.action.quickfix.CreateDiffChangelogQuickFix
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.liquibase.orm.config.LiquibaseChangesConfig
import com.intellij.liquibase.orm.extension.ChangeLogWriterEP
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.util.text.SemVer

class LiquibaseSpringContextProvider : LiquibaseFrameworkContextProvider {

  override fun isLiquibaseSupported(project: Project): Boolean {
    return LiquibaseHelper.getInstance(project).isLiquibaseSupported(project)
  }

  override fun findMainChangeLogFile(project: Project): VirtualFile? {
    val liquibaseManager = LiquibaseManager.getInstance(project)
    // A file found by findMainChangeLogFileBySpringProperty wins; otherwise the conventional
    // master YAML path is tried, and null results if neither yields a file.
    return liquibaseManager.findMainChangeLogFileBySpringProperty(null)
           ?: liquibaseManager.getSpringChangeLogFile("db/changelog/db.changelog-master.yaml")
  }

  override fun changelogDirPatterns(project: Project): List<String> {
    // Text from "/#" on is cut off, so "db/changelog/#main" becomes "db/changelog"; a value
    // without "/#" stays whole, and both entries are returned even when empty.
    return listOf(
      DatabaseMigrationConfig.getInstance(project).state.mainChangeLogDir.substringBefore("/#"),
      DatabaseMigrationConfig.getInstance(project).state.secondaryChangeLogDir.substringBefore("/#")
    )
  }

  override fun createChangelogQuickFixes(element: PsiElement, location: NewFileLocation): List<LocalQuickFix> {
    // Only a file type that a changelog writer can save gets the fix.
    val fileType = LiquibaseFileType.fromFileName(location.newFileName)
    if (ChangeLogWriterEP.getAll(element.project).none { it.supportedFileType() == fileType }) return emptyList()
    return listOf(CreateDiffChangelogQuickFix(element, location))
  }

  override fun getLiquibaseVersion(project: Project): SemVer {
    return LiquibaseCommandManager.getInstance(project).liquibaseVersion
  }

  override fun getSettingsLabels(project: Project): List<String> {
    // Changes with null labels are skipped, so the list can be shorter than the configured
    // changes.
    return LiquibaseChangesConfig.getInstance(project).getLiquibaseChanges().mapNotNull { it.labels }
  }

  override fun getSettingsContexts(project: Project): List<String> {
    return LiquibaseChangesConfig.getInstance(project).getLiquibaseChanges().mapNotNull { it.context }
  }
}
