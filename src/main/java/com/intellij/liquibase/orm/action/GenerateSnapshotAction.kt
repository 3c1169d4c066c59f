/*
 * Writes a Liquibase JSON snapshot and then opens it. When the dialog's source is offline
 * properties the snapshot is built from the ORM model, and otherwise from a live database. The
 * work runs later on the UI thread once the creation dialog is confirmed, and failures go to an
 * error dialog that carries the database type. customUpdate decides visibility from the action
 * place, the ORM framework, the structure node or the selected source root, in that order.
 */
package com.intellij.liquibase.orm.action

import com.intellij.jpa.jpb.model.action.StructureKeys
import com.intellij.jpa.jpb.model.action.creation.EventDataProviderEP
import com.intellij.jpa.jpb.model.action.isUnderSourceRootOfType
import com.intellij.jpa.jpb.model.core.model.dbprop.OfflineDbProperties
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.DiffGeneratorErrorDialog
import com.intellij.liquibase.orm.LiquibaseCommandManager
import com.intellij.liquibase.orm.LiquibaseGenerateModelSnapshotHandler
import com.intellij.liquibase.orm.gui.SnapshotCreationDialog
import com.intellij.liquibase.orm.util.SqlActionUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.util.concurrency.AppExecutorUtil
import java.io.File
import org.jetbrains.jps.model.java.JavaResourceRootType

/**
 * Generates JSON Snapshot
 */
open class GenerateSnapshotAction : CreateChangeLogAction() {

    /**
     * Open so that subclasses can retitle the creation dialog.
     */
    open fun getDialogTitle(): String = LiquibaseResourceBundle.message("json.snapshot")

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        val creationDialog = SnapshotCreationDialog(project, getSelectedDirectory(e))
        creationDialog.title = getDialogTitle()
        if (!creationDialog.showAndGet()) {
            return
        }
        // Flushes unsaved editor changes to disk so that generation reads the current sources.
        FileDocumentManager.getInstance().saveAllDocuments()
        ApplicationManager.getApplication().invokeLater {
            val dbProperties = creationDialog.getSourceDbProperties()
            try {
                val outputFile = creationDialog.snapshotFilePath
                if (dbProperties is OfflineDbProperties) {
                    // When the event carries no ORM framework, JPA is assumed.
                    val ormFramework = OrmUtil.getOrmFrameworkByEvent(e) ?: JpaOrmFramework
                    LiquibaseGenerateModelSnapshotHandler.fromOfflineDbProperties(project, ormFramework, dbProperties,
                        outputFile).run()
                } else {
                    LiquibaseCommandManager.getInstance(project).generateSnapshot(outputFile,
                        dbProperties)
                }
                // The refresh flag lets the VFS find a file that was just written outside it.
                val file = VfsUtil.findFileByIoFile(File(outputFile), true)
                file?.let {
                    // The PsiFile is looked up in a non-blocking read action once indexing is
                    // done, and navigation then happens back on the UI thread.
                    ReadAction.nonBlocking<PsiFile?> { PsiManager.getInstance(project).findFile(it) }.inSmartMode(
                        project).finishOnUiThread(
                        ModalityState.nonModal()) { psiFile -> psiFile?.navigate(true) }.submit(
                        AppExecutorUtil.getAppExecutorService())
                }
            } catch (e1: Exception) {
                DiffGeneratorErrorDialog
                    .show(project, e1, dbProperties.type)
            }
        }
    }

    /**
     * The first check that applies decides; for example, an event carrying a JPA ORM framework
     * enables the action even outside any resource root.
     */
    public override fun customUpdate(e: AnActionEvent, project: Project) {
        if (EventDataProviderEP.AGGREGATOR.isGlobalActionPlace(e)) {
            e.presentation.setEnabledAndVisible(true)
            return
        }
        if (e.isActionInPlaces("GoToAction", "ToolwindowTitle")) {
            e.presentation.setEnabledAndVisible(true)
            return
        }
        val ormFramework = e.getData(StructureKeys.ORM_FRAMEWORK)
        if (ormFramework != null) {
            // Any ORM framework other than JPA hides the action.
            e.presentation.setEnabledAndVisible(ormFramework is JpaOrmFramework)
            return
        }
        val descriptor = e.getData(StructureKeys.STRUCTURE_NODE)
        if (descriptor != null) {
            e.presentation.setEnabledAndVisible(SqlActionUtils.isLiquibaseStructureNode(descriptor))
            return
        }
        // As a fallback, the action is shown only under main or test resource roots.
        e.presentation.setEnabledAndVisible(e.isUnderSourceRootOfType(
            JavaResourceRootType.RESOURCE, JavaResourceRootType.TEST_RESOURCE))
    }


    companion object {
        const val ID: String = "CreateLiquibaseSnapshot"
    }
}
