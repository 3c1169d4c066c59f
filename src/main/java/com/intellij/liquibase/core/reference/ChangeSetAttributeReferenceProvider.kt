/*
 * Completes the author, context and labels attributes of changeSet tags. Each value gets one
 * reference over the text inside its quotes. The reference never resolves and is used only for its
 * variants. Variants are chosen by attribute name: authors come from every author provider, each
 * shown with its provider's name. Contexts and labels come from every searcher's changelogs plus
 * the settings of every framework that supports Liquibase, with duplicates kept once.
 */
package com.intellij.liquibase.core.reference

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.liquibase.core.extension.LiquibaseAuthorProvider
import com.intellij.liquibase.core.extension.LiquibaseFrameworkContextProvider
import com.intellij.liquibase.core.extension.LiquibaseSearcher
import com.intellij.liquibase.core.reference.provider.LiquibasePsiReferenceProvider
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceBase
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlAttribute
import com.intellij.util.ProcessingContext

/**
 * Completion of a changeSet's author (from the author providers), context and labels (from the
 * changelogs of the project and the framework settings).
 */
class ChangeSetAttributeReferenceProvider : XmlLiquibaseReferenceProvider {
    /**
     * The same reference type serves all three attributes; getVariants tells them apart by name.
     */
    override val referenceElementPattern: ElementPattern<out PsiElement>
        get() = StandardPatterns.or(
            tagWithAttributePattern("changeSet", "author"),
            tagWithAttributePattern("changeSet", "context"),
            tagWithAttributePattern("changeSet", "labels"),
        )

    /**
     * The reference spans the value without its quotes.
     */
    override fun createReferenceProvider(): PsiReferenceProvider = object : LiquibasePsiReferenceProvider() {
        override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> =
            arrayOf(ChangeSetAttributeReference(element))
    }

    /**
     * The reference is soft, so a value with no target is not reported as unresolved.
     */
    private class ChangeSetAttributeReference(element: PsiElement) :
        PsiReferenceBase<PsiElement>(element, ElementManipulators.getValueTextRange(element), true) {

        /**
         * No target, because these values name nothing in the project.
         */
        override fun resolve(): PsiElement? = null

        override fun getVariants(): Array<Any> {
            val project = myElement.project
            val scope = GlobalSearchScope.projectScope(project)
            val frameworks = LiquibaseFrameworkContextProvider.getSupported(project)
            // The element is the attribute value, so its parent XmlAttribute gives the name.
            // Authors are not deduplicated, but contexts and labels are, so "dev" from a changelog
            // and from the settings shows once.
            val variants: List<Any> = when ((myElement.parent as? XmlAttribute)?.name) {
                "author" -> LiquibaseAuthorProvider.EP_NAME.extensionList.flatMap { provider ->
                    provider.getAuthors(myElement).map { LookupElementBuilder.create(it).withTypeText(provider.getProviderName(myElement)) }
                }
                "context" -> (LiquibaseSearcher.getAllImplementations(project).flatMap { it.findAllContexts(scope) } +
                        frameworks.flatMap { it.getSettingsContexts(project) }).distinct()
                "labels" -> (LiquibaseSearcher.getAllImplementations(project).flatMap { it.findAllLabels(scope) } +
                        frameworks.flatMap { it.getSettingsLabels(project) }).distinct()
                else -> emptyList()
            }
            // An attribute with any other name gets no variants.
            return variants.toTypedArray()
        }
    }
}
