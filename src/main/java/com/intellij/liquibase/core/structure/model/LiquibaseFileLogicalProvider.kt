/*
 * Supplies the logical structure view with one LiquibaseFileLogicalModel for a file that passes
 * the changelog check, and none for any other file.
 */
package com.intellij.liquibase.core.structure.model

import com.intellij.ide.structureView.logical.LogicalStructureElementsProvider
import com.intellij.liquibase.core.LiquibaseConstant
import com.intellij.psi.PsiFile

/**
 * Gives the logical model of a changelog file.
 */
class LiquibaseFileLogicalProvider : LogicalStructureElementsProvider<PsiFile, LiquibaseFileLogicalModel> {
    /**
     * A new model is built on every call.
     */
    override fun getElements(parent: PsiFile): List<LiquibaseFileLogicalModel> =
        if (LiquibaseConstant.isLiquibaseChangeLog(parent)) listOf(LiquibaseFileLogicalModel(parent)) else emptyList()
}
