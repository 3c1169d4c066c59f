/*
 * Takes a changelog from generation to preview: a generator lambda produces a changelog tag, an
 * empty result ends with an info message, and column types Liquibase cannot map are put to the
 * user before the preview is shown. Subclasses supply the dialog title and the preview dialog
 * itself. persistenceUnitName and ormFramework stay null until assigned and are passed unchanged
 * to the preview.
 */
package com.intellij.liquibase.orm.action

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.LiquibaseManager
import com.intellij.liquibase.orm.gui.UnknownMappingTypesDialog
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.psi.xml.XmlTag

abstract class DiffGeneratorHandler(
        val e: AnActionEvent? = null,
        val project: Project,
        val dbProperties: DbProperties
) {

    var persistenceUnitName: String? = null
    var ormFramework: OrmFramework? = null

    protected abstract fun getDiffDialogTitle(): String

    protected abstract fun showChangeLogPreviewDialog(e: AnActionEvent?, project: Project, changeLogTag: XmlTag,
                                                      dbProperties: DbProperties, persistenceUnitName: String?,
                                                      ormFramework: OrmFramework?)

    /**
     * The generator runs again on every re-generation, and the recursion continues until no
     * unknown types remain or the user declines the dialog.
     */
    fun diffAndShow(changeLogGenerator: () -> XmlTag?) {
        val changeLogTag = changeLogGenerator()
        val allChangeTags = changeLogTag?.subTags
        if (changeLogTag == null || allChangeTags.isNullOrEmpty()) {
            Messages.showInfoMessage(project, LiquibaseResourceBundle.message("no.changes.found"), getDiffDialogTitle())
            return
        }
        val unknownTypeResult = checkUnknownTypes(changeLogTag)
        // After any unknown-type dialog the preview is skipped for this call; only a confirmed
        // dialog leads to a new attempt.
        if (unknownTypeResult != UnknownTypeResult.NO) {
            if (unknownTypeResult == UnknownTypeResult.YES_AND_RE_GENERATE) {
                diffAndShow(changeLogGenerator)
            }
            return
        }
        showChangeLogPreviewDialog(e, project, changeLogTag, dbProperties, persistenceUnitName, ormFramework)
    }

    private fun checkUnknownTypes(changeLogTag: XmlTag): UnknownTypeResult {
        val changeLogSource = changeLogTag.text
        val unknownTypes = LiquibaseManager.getInstance(project).findUnknownTypes(changeLogSource)
        if (unknownTypes.isEmpty()) {
            return UnknownTypeResult.NO
        }
        val project = changeLogTag.project
        val type = dbProperties.type
        val unknownMappingTypesDialog = UnknownMappingTypesDialog(project, unknownTypes, type)
        // Confirming the dialog yields YES_AND_RE_GENERATE, and closing it any other way yields
        // YES.
        return if (unknownMappingTypesDialog.showAndGet()) UnknownTypeResult.YES_AND_RE_GENERATE else UnknownTypeResult.YES
    }

}
