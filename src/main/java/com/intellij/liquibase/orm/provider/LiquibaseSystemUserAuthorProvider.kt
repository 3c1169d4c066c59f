/*
 * Always offers exactly one author candidate, the default changeset author from
 * DiffGenerationConfig, under a localized source name; neither method looks at the PSI element it
 * receives.
 */
package com.intellij.liquibase.orm.provider

import com.intellij.liquibase.core.extension.LiquibaseAuthorProvider
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.config.DiffGenerationConfig
import com.intellij.psi.PsiElement

class LiquibaseSystemUserAuthorProvider : LiquibaseAuthorProvider {
  override fun getProviderName(psiElement: PsiElement): String =
    LiquibaseResourceBundle.message("LiquibaseSystemUserAuthorProvider.source")

  override fun getAuthors(psiElement: PsiElement): List<String> {
    return listOf(DiffGenerationConfig.getDefaultChangeSetAuthor())
  }
}
