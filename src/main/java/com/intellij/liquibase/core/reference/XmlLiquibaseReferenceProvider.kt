package com.intellij.liquibase.core.reference

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.XmlAttributeValuePattern
import com.intellij.patterns.XmlPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceProvider

/**
 * Describes references in changelog XML: which attribute values get them, and the provider that
 * makes them. LiquibaseReferenceContributor registers every implementation.
 */
interface XmlLiquibaseReferenceProvider {
    val referenceElementPattern: ElementPattern<out PsiElement>

    fun createReferenceProvider(): PsiReferenceProvider

    /**
     * The value of an attribute with one of the names, on any tag.
     */
    fun attributeNamePattern(vararg attrNames: String): XmlAttributeValuePattern =
        XmlPatterns.xmlAttributeValue(*attrNames)

    /**
     * The value of the attribute attr on a tag named tag.
     */
    fun tagWithAttributePattern(tag: String, attr: String): XmlAttributeValuePattern =
        XmlPatterns.xmlAttributeValue(attr).withSuperParent(2, XmlPatterns.xmlTag().withLocalName(tag))

    companion object {
        @JvmField
        val EP_NAME = ExtensionPointName.create<XmlLiquibaseReferenceProvider>("com.intellij.liquibase.xmlReferenceProvider")
    }
}
