/*
 * Wraps a matched attribute value in a single SchemaNameReference that carries its text as the
 * schema name; like the sequence provider, it casts the element without a check and so needs an
 * XmlAttributeValue.
 */
package com.intellij.liquibase.orm.reference.provider

import com.intellij.liquibase.core.reference.provider.LiquibasePsiReferenceProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext

class SchemaNameReferenceProvider : LiquibasePsiReferenceProvider() {

    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        val attributeValue = element as XmlAttributeValue
        val schemaName = attributeValue.value
        return arrayOf(SchemaNameReference(schemaName, attributeValue))
    }
}
