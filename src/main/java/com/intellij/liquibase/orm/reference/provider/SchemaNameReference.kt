package com.intellij.liquibase.orm.reference.provider

import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.util.EntityUtil
import com.intellij.liquibase.core.reference.provider.LiquibaseReference
import com.intellij.psi.PsiElement

open class SchemaNameReference(
    val schemaName: String?,
    psiElement: PsiElement
) : LiquibaseReference(psiElement) {

    /**
     * Resolves to the class of the first entity of the schema, names compared as identifiers;
     * completion offers the keys of EntityUtil.getAllSchemas.
     */
    override fun resolve(): PsiElement? {
        val entities = EntityUtil.getAllSchemas(project).entries.firstOrNull { DbIdentifierHelper.compareIdentifier(it.key, schemaName) }?.value
        return (entities?.firstOrNull() as? EntityPsi)?.psiClass
    }

    override fun getVariants(): Array<Any> {
        return EntityUtil.getAllSchemas(project).keys.toTypedArray()
    }
}
