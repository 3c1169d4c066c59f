/*
 * Builds a data context from the new file location and runs the diff changelog action through
 * performAction. The quick-fix place makes the action take the folder and file name from that
 * data. The file type is derived from the new file's name.
 */
package com.intellij.liquibase.orm.action.quickfix

import com.intellij.codeInsight.daemon.quickFix.NewFileLocation
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.action.CreateChangeLogAction.Companion.FILE_TYPE
import com.intellij.liquibase.orm.action.CreateChangeLogAction.Companion.INIT_DIRECTORY_NAME
import com.intellij.liquibase.orm.action.CreateChangeLogAction.Companion.INIT_FILE_NAME
import com.intellij.liquibase.orm.action.CreateDiffChangeLogAction
import com.intellij.liquibase.orm.action.item.performAction
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

/**
 * Creates a changelog that does not exist yet, at the location its reference names, with the
 * diff changes of the model.
 */
class CreateDiffChangelogQuickFix(element: PsiElement, private val location: NewFileLocation) : LocalQuickFix {

    /**
     * Also serves as the fix text, since getName is not overridden.
     */
    override fun getFamilyName(): String = LiquibaseResourceBundle.message("diff.liquibase.changelog")

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
        // Only the first candidate directory is used; with none, the fix does nothing.
        val directory = location.directories.firstOrNull()?.directory ?: return
        // The folder joins the base directory with the subdirectories still to be created, e.g.
        // /p/src with db and changelog gives /p/src/db/changelog. performAction skips the action
        // when update leaves it disabled.
        performAction(CreateDiffChangeLogAction.ID, CreateDiffChangeLogAction.CHANGELOG_QUICK_FIX, mapOf(
            CommonDataKeys.PROJECT to project,
            INIT_DIRECTORY_NAME to (listOf(directory.virtualFile.path) + location.subdirectories).joinToString("/"),
            INIT_FILE_NAME to location.newFileName,
            FILE_TYPE to LiquibaseFileType.fromFileName(location.newFileName)
        ))
    }
}
