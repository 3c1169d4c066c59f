/*
 * Adds a New-file action that creates a Liquibase changelog from a file template, offers an XML
 * and a YAML variant in its dialog, and is available only when the selected directory passes
 * isUnderDbChangelogDir.
 */
package com.intellij.liquibase.orm.action

import com.intellij.icons.AllIcons
import com.intellij.ide.actions.CreateFileFromTemplateAction
import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.liquibase.core.isUnderDbChangelogDir
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory

class CreateLiquibaseChangelogFromTemplateAction : CreateFileFromTemplateAction(), DumbAware {
    override fun buildDialog(project: Project, directory: PsiDirectory, builder: CreateFileFromTemplateDialog.Builder) {
        builder.setTitle(LiquibaseResourceBundle.message("liquibase.changelog"))
        // The third argument names the file template used when this kind is chosen.
        builder.addKind(LiquibaseResourceBundle.message("liquibase.changelog.xml"), AllIcons.Providers.Liquibase,
                "Liquibase Changelog.xml")
        builder.addKind(LiquibaseResourceBundle.message("liquibase.changelog.yaml"),
                AllIcons.Providers.Liquibase, "Liquibase Changelog.yaml")
    }

    /**
     * The same name is returned whatever directory, file name or template is chosen.
     */
    override fun getActionName(directory: PsiDirectory?, newName: String, templateName: String?): String {
        return LiquibaseResourceBundle.message("actions.create.liquibase.changelog.name")
    }

    override fun isAvailable(dataContext: DataContext): Boolean {
        if (!super.isAvailable(dataContext)) {
            return false
        }
        val view = dataContext.getData(LangDataKeys.IDE_VIEW)
        // Only the first directory of the IDE view is checked; with no view or no directories,
        // null is passed to isUnderDbChangelogDir.
        val dir = view?.directories?.firstOrNull()
        return isUnderDbChangelogDir(dir)
    }

}
