/*
 * Provides a changelog-file action that reuses the CreateDiffAction flow but supplies an
 * InitChangesItem instead of a plain DiffChangesItem, and stays open for subclasses.
 */
package com.intellij.liquibase.orm.action

import com.intellij.liquibase.core.LiquibaseConstant
import com.intellij.liquibase.orm.action.item.DiffChangesItem
import com.intellij.liquibase.orm.action.item.InitChangesItem
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

open class CreateLiquibaseInitAction : CreateDiffAction() {
    override fun isValidForFile(project: Project, editor: Editor, psiFile: PsiFile): Boolean {
        return LiquibaseConstant.isLiquibaseChangeLog(psiFile)
    }

    override fun createDiffChangesItem(): DiffChangesItem {
        // The InitChangesItem is returned through the DiffChangesItem type that the overridden
        // method declares.
        return InitChangesItem()
    }

    companion object {
        const val ID = "CreateLiquibaseInit"
    }
}
