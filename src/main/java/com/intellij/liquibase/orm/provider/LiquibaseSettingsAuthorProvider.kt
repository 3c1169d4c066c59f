package com.intellij.liquibase.orm.provider

import com.intellij.liquibase.core.extension.LiquibaseAuthorProvider
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.config.DiffGenerationConfig
import com.intellij.psi.PsiElement

class LiquibaseSettingsAuthorProvider : LiquibaseAuthorProvider {
  override fun getProviderName(psiElement: PsiElement): String =
    LiquibaseResourceBundle.message("LiquibaseSettingsAuthorProvider.source")

  /**
   * Offers the author set in diff-generation settings; if none is set (the settings page saves a
   * blank field as ""), the list is empty rather than holding null.
   */
  override fun getAuthors(psiElement: PsiElement): List<String> {
    return DiffGenerationConfig.getInstance(psiElement.project)
      .liquibaseAuthor?.takeIf { it.isNotBlank() }?.let { listOf(it) } ?: emptyList()
  }
}
