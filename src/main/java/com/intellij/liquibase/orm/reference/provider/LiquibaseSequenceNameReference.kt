/*
 * Reference from a sequence-name value to the sequence found by JpabReferenceManager. resolve
 * returns null for a null or blank name, and also when the lookup throws, so a failing search
 * reads as unresolved. Completion offers all sequence names.
 */
package com.intellij.liquibase.orm.reference.provider

import com.intellij.jpa.jpb.model.service.JpabReferenceManager
import com.intellij.liquibase.core.reference.provider.LiquibaseReference
import com.intellij.psi.PsiElement

open class LiquibaseSequenceNameReference(
    val sequenceName: String?,
    psiElement: PsiElement) : LiquibaseReference(psiElement) {

    private val referenceManager = JpabReferenceManager.getInstance(project)

    override fun resolve(): PsiElement? {
        try {
            if (sequenceName.isNullOrBlank()) {
                return null
            }
            return referenceManager.findSequenceBySequenceName(sequenceName)
        } catch (e: Exception) {
            return null
        }
    }

    override fun getVariants(): Array<Any> {
        return referenceManager.getSequenceNames().toTypedArray()
    }
}
