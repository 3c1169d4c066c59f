/*
 * Opens a database console for a configured data source and places the given text in it. Both
 * entry points pick a data source by URL and username. They then build console runners whose
 * callback appends the text to the console document and opens the editor. Finally they start
 * either the default sub runner or the console runner itself. The suspend variant builds the
 * runners inside a read action and starts them through edtWriteAction.
 */
package com.intellij.liquibase.orm.service

import com.intellij.database.console.DatabaseRunners
import com.intellij.database.dataSource.DataSourceFun
import com.intellij.database.editor.DatabaseEditorHelper
import com.intellij.database.model.DasNamespace
import com.intellij.database.script.PersistenceConsoleProvider
import com.intellij.database.util.DbUtil
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.components.Service
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile

@Service(Service.Level.PROJECT)
class OpenDbConsole(val project: Project) {
    companion object {
        /**
         * Returns the project-level instance of this service.
         */
        fun getInstance(project: Project): OpenDbConsole? = project.getService(OpenDbConsole::class.java)
    }

    fun openConsole(url: String, username: String, text: String) {
        // Takes the first data source whose local URL and username both equal the arguments. When
        // none matches, the method returns without opening anything.
        val dataSource = DbUtil.getDataSources(project).firstOrNull {
            DataSourceFun.getLocalDataSource(it)?.url == url && DataSourceFun.getLocalDataSource(
                it
            )?.username == username
        } ?: return

        val consoleFile = LightVirtualFile()
        consoleFile.setContent(null, text, false)

        val runners = DatabaseRunners.createDataSourceConsolesRunner(dataSource) { file: VirtualFile ->
            val namespace = dataSource as? DasNamespace
            val doc = FileDocumentManager.getInstance().getDocument(file)
            if (doc != null) {
                ApplicationManager.getApplication().runWriteAction {
                    CommandProcessor.getInstance().executeCommand(project, {
                        val length = doc.textLength
                        // Appends rather than replaces. An empty document receives the text as is,
                        // while a document holding "select 1" given "select 2" becomes "select
                        // 1\nselect 2". The write action and named command let the edit be undone
                        // as one step under that label.
                        doc.insertString(length, if (length == 0) text else "\n$text")
                    }, LiquibaseResourceBundle.message("copy.query.to.console"), null)
                }
            }

            FileEditorManager.getInstance(project).openFile(file, true)
            DatabaseEditorHelper.openConsoleForFile(project, dataSource.getDataSource(), namespace, file)
        }.subRunners

        // The first runner is treated as the console runner, and its sub runners decide what is
        // actually started.
        val consoleRunner = runners[0] as PersistenceConsoleProvider.Runner
        val subRunners = consoleRunner.subRunners
        // When sub runners exist, only the default one is started
        if (subRunners.isNotEmpty()) {
            // If no sub runner is marked default, nothing starts, and the console runner itself is
            // skipped as well because of the return.
            subRunners.firstOrNull { it.isDefaultSubRunner }?.run()
            return
        }

        consoleRunner.run()
    }

    /**
     * Uses the same data source lookup, text-appending callback and default-sub-runner rule as
     * openConsole, but as a suspending function.
     */
    suspend fun openConsoleAsync(url: String, username: String, text: String) {
        val dataSource = DbUtil.getDataSources(project).firstOrNull {
            DataSourceFun.getLocalDataSource(it)?.url == url && DataSourceFun.getLocalDataSource(
                it
            )?.username == username
        } ?: return

        val consoleFile = LightVirtualFile()
        consoleFile.setContent(null, text, false)

        // Runner creation is wrapped in readAction so it runs with read access to the data source
        // model.
        val runners = readAction {
            DatabaseRunners.createDataSourceConsolesRunner(dataSource) { file: VirtualFile ->
                val namespace = dataSource as? DasNamespace
                val doc = FileDocumentManager.getInstance().getDocument(file)
                if (doc != null) {
                    ApplicationManager.getApplication().runWriteAction {
                        CommandProcessor.getInstance().executeCommand(project, {
                            val length = doc.textLength
                            doc.insertString(length, if (length == 0) text else "\n$text")
                        }, LiquibaseResourceBundle.message("copy.query.to.console"), null)
                    }
                }
                FileEditorManager.getInstance(project).openFile(file, true)
                DatabaseEditorHelper.openConsoleForFile(project, dataSource.getDataSource(), namespace, file)
            }.subRunners
        }
        val consoleRunner = runners[0] as PersistenceConsoleProvider.Runner
        val subRunners = consoleRunner.subRunners
        if (subRunners.isNotEmpty()) {
            // Starting a runner goes through edtWriteAction, so it happens on the event dispatch
            // thread with write access.
            edtWriteAction {
                subRunners.firstOrNull { it.isDefaultSubRunner }?.run()
            }
            return
        }

        edtWriteAction {
            // Reached only when the console runner has no sub runners at all.
            consoleRunner.run()
        }
    }

}
