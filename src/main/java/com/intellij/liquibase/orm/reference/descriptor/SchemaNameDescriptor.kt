/*
 * Links values of attributes named schemaName to SchemaNameReferenceProvider, which turns each
 * matched value into a SchemaNameReference resolved against the project's entity schemas.
 */
package com.intellij.liquibase.orm.reference.descriptor

import com.intellij.liquibase.core.reference.XmlLiquibaseReferenceProvider
import com.intellij.liquibase.orm.reference.provider.SchemaNameReferenceProvider
import com.intellij.patterns.XmlAttributeValuePattern

class SchemaNameDescriptor : XmlLiquibaseReferenceProvider {
    override val referenceElementPattern: XmlAttributeValuePattern
        get() = attributeNamePattern("schemaName")

    override fun createReferenceProvider(): SchemaNameReferenceProvider {
        return SchemaNameReferenceProvider()
    }
}
