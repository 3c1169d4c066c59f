/*
 * Routes column-name attribute values to TableColumnNameXmlReferenceProvider. The two patterns are
 * joined with StandardPatterns.or, so a value qualifies if its attribute name is in
 * LiquibaseConstant.ALL_COLUMN_ATTR_NAMES or if it is the name attribute of a column tag.
 */
package com.intellij.liquibase.orm.reference.descriptor

import com.intellij.liquibase.core.LiquibaseConstant
import com.intellij.liquibase.core.reference.XmlLiquibaseReferenceProvider
import com.intellij.liquibase.orm.reference.provider.TableColumnNameXmlReferenceProvider
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.xml.XmlAttributeValue

class TableColumnNameDescriptor : XmlLiquibaseReferenceProvider {
    override val referenceElementPattern: ElementPattern<XmlAttributeValue>
        get() {
            return StandardPatterns.or(
                attributeNamePattern(*LiquibaseConstant.ALL_COLUMN_ATTR_NAMES),
                tagWithAttributePattern("column", "name")
            )
        }

    override fun createReferenceProvider(): TableColumnNameXmlReferenceProvider {
        return TableColumnNameXmlReferenceProvider()
    }
}
