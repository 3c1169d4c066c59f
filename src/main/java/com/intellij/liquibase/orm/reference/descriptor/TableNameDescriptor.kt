/*
 * Matches values of the attributes named in LiquibaseConstant.ALL_TABLE_ATTR_NAMES and hands them
 * to TableNameReferenceProvider, with a new instance for each createReferenceProvider call, to
 * produce table-name references.
 */
package com.intellij.liquibase.orm.reference.descriptor

import com.intellij.liquibase.core.LiquibaseConstant
import com.intellij.liquibase.core.reference.XmlLiquibaseReferenceProvider
import com.intellij.liquibase.orm.reference.provider.TableNameReferenceProvider
import com.intellij.patterns.XmlAttributeValuePattern

class TableNameDescriptor : XmlLiquibaseReferenceProvider {
    override val referenceElementPattern: XmlAttributeValuePattern
        get() = attributeNamePattern(*LiquibaseConstant.ALL_TABLE_ATTR_NAMES)

    override fun createReferenceProvider(): TableNameReferenceProvider {
        return TableNameReferenceProvider()
    }

}
