/*
 * Adapts the inherited column-names reference provider to XML changelogs by supplying the table
 * name and the column-name text for an attribute value. getTableName finds the enclosing tag and
 * the attribute's name, then asks the project's LiqubaseReferenceManager which table that column
 * tag belongs to. getColumnNames returns the attribute's text, and doGetReferencesByElement passes
 * the value to the inherited createReferences.
 */
package com.intellij.liquibase.orm.reference.provider

import com.intellij.jpa.jpb.model.reference.provider.TableColumnNamesReferenceProvider
import com.intellij.liquibase.core.getContainingTag
import com.intellij.liquibase.core.reference.LiqubaseReferenceManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlElement
import com.intellij.util.ProcessingContext

class XmlColumnNamesReferenceProvider : TableColumnNamesReferenceProvider() {
    /**
     * Return table name related to the current attribute
     */
    override fun getTableName(attributeValue: PsiElement): String? {
        val xmlElement = attributeValue as XmlElement
        // No containing tag, or a value not directly inside an attribute, means no table can be
        // determined and null is returned.
        val containingTag = getContainingTag(xmlElement) ?: return null
        val parent = xmlElement.getParent()
        if (parent !is XmlAttribute) return null
        val referenceManager = LiqubaseReferenceManager.getInstance(xmlElement.getProject())
        // The attribute name is passed along with the tag, so the manager can choose the table
        // according to which attribute holds the columns.
        return referenceManager.findTableNameRelevanceColumnTag(
            containingTag,
            parent.name
        )
    }

    /**
     * Retrieving column names list
     */
    override fun getColumnNames(attributeValue: PsiElement): String {
        // Returns the attribute's raw text as is.
        return (attributeValue as XmlAttributeValue).value
    }

    /**
     * Produces [PsiReference]s for the given position.
     *
     */
    override fun doGetReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference?> {
        val attributeValue = element as XmlAttributeValue
        return createReferences(attributeValue)
    }
}
