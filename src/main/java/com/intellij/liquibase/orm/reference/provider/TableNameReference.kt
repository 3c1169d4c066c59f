/*
 * Links a table-name value in a Liquibase changelog to the entity class that owns that table, and
 * offers known tables as completion variants. Both resolve and getVariants query the same
 * JpabReferenceManager, fetched once for the project at construction. resolve looks up the owner
 * of the stored name, while getVariants walks the manager's whole table map and turns each owner
 * into a lookup element through createOption.
 */
package com.intellij.liquibase.orm.reference.provider

import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.icons.AllIcons
import com.intellij.jpa.jpb.model.complition.JpbLookupElements
import com.intellij.jpa.jpb.model.service.JpabReferenceManager
import com.intellij.jpa.jpb.model.util.EntityUtil
import com.intellij.jpa.jpb.model.util.SUastUtils
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.core.reference.provider.LiquibaseReference
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement

open class TableNameReference(val tableName: String?, psiElement: PsiElement) :
    LiquibaseReference(psiElement), EmptyResolveMessageProvider {
    private val referenceManager: JpabReferenceManager

    init {
        referenceManager = JpabReferenceManager.getInstance(project)
    }

    override fun resolve(): PsiElement? {
        try {
            // A null or blank name resolves to nothing without querying the manager.
            if (tableName == null || tableName.isBlank()) {
                return null
            }
            return referenceManager.findTableOwnerElementByTableName(tableName)
        } catch (e: Exception) {
            return null
        }
    }

    override fun getVariants(): Array<Any> {
        val variants = java.util.ArrayList<Any>()
        // Each entry pairs a table name (key) with the PSI element that owns it (value).
        for ((key, value) in referenceManager.allTables) {

            val element = createOption(value, key)
            // Owners with no containing class yield no option and are skipped.
            if (element != null) variants.add(element)
        }

        return variants.toTypedArray()
    }

    private fun createOption(psiElement: PsiElement, tableName: String): LookupElement? {
        val psiClass = SUastUtils.getContainingClass(psiElement) ?: return null
        val packageName = EntityUtil.getPackageName(psiClass)
        val builder = JpbLookupElements.element(tableName, packageName)
            .withPsiElement(psiClass)
            .withIcon(AllIcons.Javaee.PersistenceEntity)
        // The option matches either the table name or the class name, ignoring case, so typing the
        // entity's class name also offers its table.
        return builder.withLookupStrings(listOf(tableName, psiClass.name))
            .withCaseSensitivity(false)


    }

    /**
     * Returns the element unchanged, so renaming the resolved target does not rewrite this
     * attribute's text.
     */
    override fun handleElementRename(newElementName: String): PsiElement {
        return myElement
    }

    override fun getUnresolvedMessagePattern(): String {
        // The unresolved-reference message is filled with the stored name, which may be null.
        return LiquibaseResourceBundle.message("inspection.message.unknown.table", tableName)
    }
}
