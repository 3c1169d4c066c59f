/*
 * Sends values of the attributes listed in LiquibaseConstant.ATTR_COLUMN_NAMES to a fresh
 * XmlColumnNamesReferenceProvider, which builds the references; the array is spread so each name
 * is passed as its own vararg.
 */
package com.intellij.liquibase.orm.reference.descriptor

import com.intellij.liquibase.core.LiquibaseConstant
import com.intellij.liquibase.core.reference.XmlLiquibaseReferenceProvider
import com.intellij.liquibase.orm.reference.provider.XmlColumnNamesReferenceProvider
import com.intellij.patterns.XmlAttributeValuePattern

class TableColumnNamesDescriptor : XmlLiquibaseReferenceProvider {
    override val referenceElementPattern: XmlAttributeValuePattern
        get() = attributeNamePattern(*LiquibaseConstant.ATTR_COLUMN_NAMES)

    override fun createReferenceProvider(): XmlColumnNamesReferenceProvider {
        return XmlColumnNamesReferenceProvider()
    }
}
