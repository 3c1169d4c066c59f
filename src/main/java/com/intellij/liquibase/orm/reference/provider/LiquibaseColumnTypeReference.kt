/*
 * Base reference for column-type attribute values. Subclasses supply the raw typeName, and resolve
 * strips any parenthesised parameters before asking LiquibaseDataTypeManager for the matching
 * class. getVariants offers every target type the manager knows, matched without regard to case.
 * The reference is soft, so an unresolved type is not flagged as an error.
 */
package com.intellij.liquibase.orm.reference.provider

import com.intellij.codeInsight.lookup.LookupElementBuilder
import com.intellij.liquibase.orm.LiquibaseDataTypeManager
import com.intellij.openapi.project.Project
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase

/**
 * This is a top-level class for all reference of column types.
 */
abstract class LiquibaseColumnTypeReference<T : PsiElement>(attributeValue: T) : PsiReferenceBase<PsiElement>(
    attributeValue,
    ElementManipulators.getValueTextRange(attributeValue), true
) {
    val project: Project = attributeValue.project
    val dataTypeManager: LiquibaseDataTypeManager = LiquibaseDataTypeManager.getInstance(project)

    abstract val typeName: String

    override fun resolve(): PsiElement? {
        if (typeName.isBlank()) return null

        var typeWithoutParams = typeName
        // The whole name must match, with at least one character before the opening parenthesis:
        // "VARCHAR (255)" becomes "VARCHAR " and then "VARCHAR" after trim, while "(10)" is left
        // whole.
        if (typeName.matches(Regex(".+\\s*\\(.*"))) {
            typeWithoutParams = typeName.substringBefore('(')
        }
        return dataTypeManager.findDataTypeClassByType(typeWithoutParams.trim())
    }

    override fun getVariants(): Array<Any> {
        val allVariants = dataTypeManager.getAllDbTargetTypes(null)

        return allVariants
            .map { dataType -> LookupElementBuilder.create(dataType).withTypeText(null, true).withCaseSensitivity(false) }
            .toTypedArray()
    }
}
