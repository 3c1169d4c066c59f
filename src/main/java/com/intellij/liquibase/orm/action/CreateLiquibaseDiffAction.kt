package com.intellij.liquibase.orm.action

import com.intellij.liquibase.core.LiquibaseConstant
import com.intellij.liquibase.orm.action.item.DiffChangesItem
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

/**
 * Creates Liquibase Changelog with changes between Database and ORM entities - includes changes if any are found
 */
class CreateLiquibaseDiffAction : CreateDiffAction() {

    /**
     * Offered only when the file in the editor is a Liquibase changelog.
     */
    override fun isValidForFile(project: Project, editor: Editor, psiFile: PsiFile): Boolean {
        return LiquibaseConstant.isLiquibaseChangeLog(psiFile)
    }

    /**
     * A plain DiffChangesItem; CreateLiquibaseInitAction returns InitChangesItem here instead.
     */
    override fun createDiffChangesItem(): DiffChangesItem {
        return DiffChangesItem()
    }

    companion object {
        const val ID = "CreateLiquibaseDiff"
    }
}
