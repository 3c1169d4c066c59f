/*
 * Registers sequence-name references in Liquibase XML: the pattern built from
 * LiquibaseConstant.ALL_SEQUENCE_ATTR_NAMES picks out the attribute values, and each match is
 * passed to a new LiquibaseSequenceNameReferenceProvider, which creates the reference.
 */
package com.intellij.liquibase.orm.reference.descriptor

import com.intellij.liquibase.core.LiquibaseConstant
import com.intellij.liquibase.core.reference.XmlLiquibaseReferenceProvider
import com.intellij.liquibase.orm.reference.provider.LiquibaseSequenceNameReferenceProvider
import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceProvider

class LiquibaseSequenceNameDescriptor : XmlLiquibaseReferenceProvider {
    override val referenceElementPattern: ElementPattern<out PsiElement>
        get() = attributeNamePattern(*LiquibaseConstant.ALL_SEQUENCE_ATTR_NAMES)

    override fun createReferenceProvider(): PsiReferenceProvider {
        return LiquibaseSequenceNameReferenceProvider()
    }
}
