/*
 * Supplies the column type name for an XML attribute value, read from the attribute's text.
 */
package com.intellij.liquibase.orm.reference.provider

import com.intellij.psi.xml.XmlAttributeValue

class XmlLiquibaseColumnTypeReference(attributeValue: XmlAttributeValue) : LiquibaseColumnTypeReference<XmlAttributeValue>(attributeValue) {
    override val typeName: String

    init {
        // Read once at construction, so it reflects the text at that moment.
        typeName = attributeValue.getValue()
    }
}
