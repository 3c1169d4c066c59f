/*
 * Builds a column-name reference for an attribute value, but only once the table that the value
 * belongs to has been found.
 */
package com.intellij.liquibase.orm.reference.provider

import com.intellij.jpa.jpb.model.reference.provider.TableColumnNameReference
import com.intellij.liquibase.core.getContainingTag
import com.intellij.liquibase.core.reference.LiqubaseReferenceManager
import com.intellij.liquibase.core.reference.provider.LiquibasePsiReferenceProvider
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.util.ProcessingContext

class TableColumnNameXmlReferenceProvider : LiquibasePsiReferenceProvider() {

    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
        val attributeValue = element as XmlAttributeValue
        // Each early return gives an empty array rather than null: when the value's parent is not
        // an attribute, when no containing tag is found, or when no table is found for the tag.
        val attribute = attributeValue.parent as? XmlAttribute ?: return PsiReference.EMPTY_ARRAY
        val containingTag = getContainingTag(attributeValue) ?: return PsiReference.EMPTY_ARRAY

        val referenceManager = LiqubaseReferenceManager.getInstance(element.project)
        // The attribute's name is passed along with the tag, so the lookup can depend on which
        // attribute holds the value; a null result ends the method with no reference.
        val tableName = referenceManager.findTableNameRelevanceColumnTag(containingTag, attribute.name) ?: return PsiReference.EMPTY_ARRAY
        val columnName = attributeValue.value
        return arrayOf(TableColumnNameReference(tableName, columnName, attributeValue))
    }
}
