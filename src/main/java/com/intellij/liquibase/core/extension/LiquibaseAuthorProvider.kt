package com.intellij.liquibase.core.extension

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement

/**
 * Offers changeset authors; they are the completion variants of a changeSet's author attribute.
 */
interface LiquibaseAuthorProvider {
    fun getProviderName(psiElement: PsiElement): String

    fun getAuthors(psiElement: PsiElement): List<String>

    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName.create<LiquibaseAuthorProvider>("com.intellij.liquibase.authorProvider")
    }
}
