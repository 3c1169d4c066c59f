/*
 * Each provider contributed through the XmlLiquibaseReferenceProvider extension point is wrapped
 * in InChangeLog and registered under that extension's own pattern. When references are requested,
 * the wrapper checks the element's file first and calls the wrapped provider only for changelogs.
 * A pattern that matches ordinary XML attributes therefore still yields nothing in other files.
 */
package com.intellij.liquibase.core.reference

import com.intellij.liquibase.core.LiquibaseConstant
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.util.ProcessingContext

/**
 * Registers the pattern and provider of every XmlLiquibaseReferenceProvider; the references are
 * made only inside changelog files.
 */
class LiquibaseReferenceContributor : PsiReferenceContributor() {
    override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
        for (descriptor in XmlLiquibaseReferenceProvider.EP_NAME.extensionList) {
            // createReferenceProvider is called once per extension here, so one provider instance
            // serves every matching element.
            registrar.registerReferenceProvider(descriptor.referenceElementPattern, InChangeLog(descriptor.createReferenceProvider()))
        }
    }

    private class InChangeLog(private val delegate: PsiReferenceProvider) : PsiReferenceProvider() {
        override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
            // An element with no containing file gets an empty array before the changelog check
            // runs.
            val file = element.containingFile ?: return PsiReference.EMPTY_ARRAY
            if (!LiquibaseConstant.isLiquibaseChangeLog(file)) return PsiReference.EMPTY_ARRAY
            return delegate.getReferencesByElement(element, context)
        }
    }
}
