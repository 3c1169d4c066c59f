/*
 * Runs a Liquibase database update from the IDE. run shows LiquibaseUpdateDialog on the EDT,
 * prefilled with the ORM unit's module and the changelog open in the editor, then branches on how
 * the dialog closed. Cancelling ends it; otherwise all documents are saved first. Then either
 * update SQL is generated for preview, a scratch changelog is applied directly through
 * LiquibaseCommandManager, or any other changelog goes through JpaLiquibaseUpdateProcess. The
 * preview and scratch paths run synchronously under a cancellable progress and return failures as
 * values, so errors reach DiffGeneratorErrorDialog and cancellations become a warning
 * notification.
 */
package com.intellij.liquibase.orm.action

import com.intellij.ide.scratch.ScratchUtil
import com.intellij.jpa.jpb.model.action.StructureKeys
import com.intellij.jpa.jpb.model.core.EDT
import com.intellij.jpa.jpb.model.core.UseCase
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.util.CanceledProgressAction
import com.intellij.jpa.jpb.model.core.util.HProgressManager
import com.intellij.liquibase.core.LiquibaseConstant
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle.message
import com.intellij.liquibase.orm.DiffGeneratorErrorDialog
import com.intellij.liquibase.orm.LiquibaseCommandManager
import com.intellij.liquibase.orm.LiquibaseUpdateResult
import com.intellij.liquibase.orm.gui.LiquibaseUpdateDialog
import com.intellij.liquibase.orm.gui.SqlPreviewDialog
import com.intellij.liquibase.orm.util.showDiffGenerationGroupNotification
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.util.PsiUtilBase
import liquibase.ext.intellij.snapshot.HSqlUtil
import kotlinx.coroutines.withContext
import java.io.File
import java.util.concurrent.CancellationException

/**
 * The action event supplies the data context for the module and editor lookups; initDataStore,
 * when given, is handed to the dialog as its starting store.
 */
@Suppress("UnstableApiUsage")
class JpaLiquibaseUpdateUseCase(
    val event: AnActionEvent,
    val project: Project,
    private val initDataStore: DataStore? = null
) : UseCase<Unit> {
    /**
     * Read from the ORM unit in the event's data context on each access; null when no ORM unit is
     * present.
     */
    private val module: Module?
        get() {
            val ormUnit = StructureKeys.ORM_UNIT.getData(event.getDataContext())
            return ormUnit?.module
        }

    /**
     * Recomputed on each access: null when there is no editor, no PSI file for it, or the file is
     * not a Liquibase changelog.
     */
    private val liquibaseChangeLogFile: PsiFile?
        get() {
            val editor: Editor? = CommonDataKeys.EDITOR.getData(event.getDataContext())
            if (editor == null) return null
            val psiFile = PsiUtilBase.getPsiFileInEditor(editor, project)
            if (psiFile == null) return null
            return if (LiquibaseConstant.isLiquibaseChangeLog(psiFile)) psiFile else null
        }

    /**
     * The dialogs shown below run inside the EDT context set by withContext.
     */
    override suspend fun run() : Unit = withContext(EDT) {
        // Qualified with this@ because the local of the same name shadows the property.
        val liquibaseChangeLogFile = this@JpaLiquibaseUpdateUseCase.liquibaseChangeLogFile
        val dialog = LiquibaseUpdateDialog(project, module, liquibaseChangeLogFile, initDataStore)
        val exitCode = dialog.showAndGetExitCode()
        val changeLogFile = dialog.changeLogFile

        // Cancel, or closing without a chosen changelog, ends quietly with nothing saved or run.
        if (exitCode == DialogWrapper.CANCEL_EXIT_CODE || changeLogFile == null) {
            return@withContext
        }

        // Saving first lets the Liquibase commands, which read the changelog from disk, see edits
        // still held in open editors; this covers the preview path too.
        FileDocumentManager.getInstance().saveAllDocuments()

        // exit code 3: preview the update SQL instead of running the update
        if (exitCode == LiquibaseUpdateDialog.SHOW_SQL_CODE) {
            showUpdateSql(changeLogFile, dialog)
            return@withContext
        }

        val dataStore = dialog.dataStore
        // Only relational stores expose the dbProperties used below; any other store ends the run
        // silently.
        if (dataStore !is AbstractRdbmsStore) {
            return@withContext
        }

        try {
            val changeLogVf = changeLogFile.virtualFile
            val contexts = dialog.contexts
            val labels = dialog.labels
            // Scratch changelogs skip JpaLiquibaseUpdateProcess; the !! assumes a scratch file
            // always has a virtual file.
            if (ScratchUtil.isScratch(changeLogVf)) {
                updateScratchChangeLog(changeLogVf!!, dataStore.dbProperties, contexts, labels)
                return@withContext
            }
            val process = JpaLiquibaseUpdateProcess(
                project, changeLogFile,
                dataStore, contexts, labels,
                dialog.logLevel
            )
            // Only a LaunchError result produces a warning here, naming the changelog path and the
            // result's message; other results add nothing.
            val updateChangeLogResult = process.run()

            if (updateChangeLogResult is LiquibaseUpdateResult.LaunchError) {
                val changeLogPath = changeLogVf.path
                val title = message("notification.title.error.liquibase.updating")
                val content = message("notification.content.db.changelog.file",
                    changeLogPath, updateChangeLogResult.message)
                showDiffGenerationGroupNotification(
                    project,
                    title,
                    content,
                    NotificationType.WARNING
                )
            }

        } catch (e: CancellationException) {
            // The coroutine was cancelled: it ends here, with no warning.
            throw e
        } catch (e: Exception) {
            // Any other failure becomes a warning carrying only the exception message.
            showDiffGenerationGroupNotification(
                project,
                e.message,
                NotificationType.WARNING
            )
        }
    }

    /**
     * Carries either the generated SQL or the exception out of the progress task, so the choice of
     * dialog is made after the progress ends.
     */
    private class SqlSourceInfo(val sql: String?, val exception: Exception?)

    /**
     * Converts the scratch file to an io File and passes the command its bare name plus its parent
     * directory, with db properties prepared for the project. Exceptions inside compute are
     * returned rather than thrown, so a null result means the update succeeded.
     */
    private fun updateScratchChangeLog(vf: VirtualFile, dbProperties: DbProperties, contexts: String?, labels: String?) {
        val manager = LiquibaseCommandManager.getInstance(project)
        val progressManager: HProgressManager = HProgressManager.getInstance(project)
        try {
            val exception: Any? =
                progressManager.runProcessWithCanceledProgressSynchronously<Any?>(object : CanceledProgressAction<Any?> {
                    override val progressTitle: String = message("liquibase.update")

                    override fun compute(): Any? {
                        try {
                            val changeLog: File = VfsUtil.virtualToIoFile(vf)
                            val changeLogFilename: String = changeLog.name
                            val preparedDbProperties: DbProperties =
                                DbProperties.prepareDbProperties(project, dbProperties)
                            manager.updateUsePluginLiquibase(
                                changeLogFilename,
                                preparedDbProperties, contexts, labels, changeLog.parent
                            )
                        } catch (e: Exception) {
                            return e
                        }
                        return null
                    }
                })
            // For example, a failed connection returns its exception and opens the error dialog
            // for the db type; a null result gives a success notice with the URL, or empty text
            // when the URL is null.
            if (exception is Exception) {
                DiffGeneratorErrorDialog.show(project, exception, dbProperties.type, message("show.sql.error"))
            } else {
                showDiffGenerationGroupNotification(
                    project,
                    message(
                        "update.successful",
                        dbProperties.url ?: ""
                    )
                )
            }
        } catch (e: CancellationException) {
            // Unlike run, a cancelled progress here is reported as a warning instead of being
            // rethrown.
            showDiffGenerationGroupNotification(
                project,
                message("updating.database.canceled"),
                NotificationType.WARNING
            )
        }

    }

    /**
     * Called from run outside its try block, so the IllegalStateException thrown when the
     * changelog info cannot be resolved leaves run instead of becoming a warning.
     */
    private fun showUpdateSql(changeLogFile: PsiFile, dialog: LiquibaseUpdateDialog) {
        val manager = LiquibaseCommandManager.getInstance(project)
        val changeLogInfo = manager.resolveChangeLogInfo(
            changeLogFile.virtualFile
        ) ?: throw IllegalStateException(message("unable.to.resolve.changelog.info"))
        // The prepared properties drive SQL generation, while the raw dialog properties are what
        // reformatSql later receives.
        val dbProperties = DbProperties.prepareDbProperties(project, dialog.dbProperties)
        val progressManager: HProgressManager = HProgressManager.getInstance(project)
        try {
            // compute wraps any failure in SqlSourceInfo, so the progress call itself only throws
            // on cancellation.
            val sqlSourceInfo = progressManager.runProcessWithCanceledProgressSynchronously(object : CanceledProgressAction<SqlSourceInfo> {
                override val progressTitle: String = message("generating.sql")

                override fun compute(): SqlSourceInfo {
                    try {
                        val updateSql = manager.generateUpdateSql(
                            changeLogInfo.changeLogPath, dbProperties,
                            dialog.contexts, dialog.labels, changeLogInfo.changeLogClassPath
                        )
                        return SqlSourceInfo(updateSql, null)
                    } catch (e: Exception) {
                        return SqlSourceInfo(null, e)
                    }
                }
            })

            // The exception is checked first; if both fields are null, nothing is shown and the
            // dialog does not reopen.
            if (sqlSourceInfo.exception != null) {
                DiffGeneratorErrorDialog.show(project, sqlSourceInfo.exception, dbProperties.type, message("show.sql.error"))
            } else if (sqlSourceInfo.sql != null) {
                val reformattedSql = HSqlUtil.reformatSql(dialog.dbProperties, sqlSourceInfo.sql, project)
                SqlPreviewDialog(reformattedSql, project).show()
                // return to the update dialog after the preview
                launch()
            }
        } catch (e: CancellationException) {
            showDiffGenerationGroupNotification(
                project,
                message("generating.sql.canceled"),
                NotificationType.WARNING
            )
        }
    }
}
