package com.intellij.liquibase.core.reference.provider

import com.intellij.openapi.project.Project
import com.intellij.psi.ElementManipulators
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReferenceBase

/**
 * A reference from the whole value of a changelog attribute.
 */
abstract class LiquibaseReference(psiElement: PsiElement) :
    PsiReferenceBase<PsiElement>(psiElement, ElementManipulators.getValueTextRange(psiElement), false) {

    val project: Project
        get() = myElement.project
}
