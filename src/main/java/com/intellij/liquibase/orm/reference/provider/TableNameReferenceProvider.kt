/*
 * Attaches a TableNameReference to an XML attribute value, producing exactly one reference that
 * carries the value's text as the table name.
 */
package com.intellij.liquibase.orm.reference.provider

import com.intellij.liquibase.core.reference.provider.LiquibasePsiReferenceProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext

class TableNameReferenceProvider : LiquibasePsiReferenceProvider() {
    /**
     * Produces [PsiReference]s for the given position.
     *
     */
    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference?> {
        // The cast assumes the provider is registered only for attribute values; any other element
        // would throw ClassCastException.
        val attributeValue = element as XmlAttributeValue
        val tableName = attributeValue.value
        return arrayOf<PsiReference?>(TableNameReference(tableName, attributeValue))
    }
}
