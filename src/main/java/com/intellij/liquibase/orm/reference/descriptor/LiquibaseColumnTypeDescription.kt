package com.intellij.liquibase.orm.reference.descriptor

import com.intellij.liquibase.core.reference.XmlLiquibaseReferenceProvider
import com.intellij.liquibase.orm.reference.provider.LiquibaseColumnTypeReferenceProvider
import com.intellij.patterns.ElementPattern
import com.intellij.patterns.StandardPatterns
import com.intellij.psi.xml.XmlAttributeValue

/**
 * This is important pattern for every liquibase column.
 * It provide completion of column type like VARCHAR described in DDL format.
 */
class LiquibaseColumnTypeDescription : XmlLiquibaseReferenceProvider {

    /**
     * Matches the type attribute of column, newDataType of modifyDataType and columnDataType of
     * addNotNullConstraint; only these tag and attribute pairs get column-type references.
     */
    override val referenceElementPattern: ElementPattern<XmlAttributeValue>
        get() {
            return StandardPatterns.or(
                tagWithAttributePattern("column", "type"),
                tagWithAttributePattern("modifyDataType", "newDataType"),
                tagWithAttributePattern("addNotNullConstraint", "columnDataType")
            )
        }

    /**
     * Each call returns a new provider instance.
     */
    override fun createReferenceProvider(): LiquibaseColumnTypeReferenceProvider {
        return LiquibaseColumnTypeReferenceProvider()
    }
}
