/*
 * Supplies references for Liquibase column type attribute values: each element passed in yields
 * exactly one XmlLiquibaseColumnTypeReference built over it.
 */
package com.intellij.liquibase.orm.reference.provider

import com.intellij.liquibase.core.reference.provider.LiquibasePsiReferenceProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext

class LiquibaseColumnTypeReferenceProvider : LiquibasePsiReferenceProvider() {

    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        // An element that is not an XmlAttributeValue fails this cast with a ClassCastException,
        // so only attribute values may reach this method.
        return arrayOf(XmlLiquibaseColumnTypeReference(element as XmlAttributeValue))
    }
}
