/*
 * Modal dialog that gathers the inputs for a Liquibase update: root changelog file, database
 * connection, contexts, labels and log level. The fields are built in createCenterPanel, which
 * runs from init(), and are prefilled from the per-project DiffGenerationConfig. Context and label
 * completion items are loaded later by a non-blocking read action. Validation needs a changelog
 * that resolves to a file and a selected connection. Both Update and Show SQL write the path,
 * connection id and log level back to the config before closing, each with its own exit code, and
 * callers then read the public getters.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.help.JpaHelpConstants
import com.intellij.jpa.jpb.model.ui.getSelectedItemTyped
import com.intellij.jpa.jpb.model.ui.component.DataSourceField
import com.intellij.jpa.jpb.model.ui.component.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.jpa.jpb.model.util.JpaUiUtil
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.LiquibaseHelper
import com.intellij.liquibase.orm.LiquibaseManager
import com.intellij.liquibase.orm.config.DiffGenerationConfig
import com.intellij.liquibase.orm.config.LogLevel
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.FormBuilder
import java.awt.Dimension
import java.awt.event.ActionEvent
import java.util.concurrent.Callable
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JTextField

class LiquibaseUpdateDialog(
    project: Project,
    private val module: Module?,
    val forceLiquibaseChangeLogFile: PsiFile? = null,
    private val initDataStore: DataStore? = null
) : HDialogWrapper(project) {
    /**
     * Shared per-project settings, read to prefill the form and written again in
     * BaseUpdateAction.doAction.
     */
    val diffGenerationConfig = DiffGenerationConfig.getInstance(project)
    /**
     * These lateinit fields are assigned only in createCenterPanel, so every getter below needs
     * init() to have run first.
     */
    private lateinit var changeLogField: ChangeLogField
    private lateinit var dataStoreField: DataSourceField
    private lateinit var contextField: TextFieldWithAutoCompletionWithPopupButton
    private lateinit var labelsField: TextFieldWithAutoCompletionWithPopupButton
    private lateinit var logLevelField: ComboBox<LogLevel?>

    /**
     * A forced file always wins; otherwise the file is resolved from the field text, and null here
     * makes doValidate reject the dialog.
     */
    val changeLogFile: PsiFile?
        get() = forceLiquibaseChangeLogFile ?: changeLogField.getChangeLogFile()

    init {
        title = LiquibaseResourceBundle.message("liquibase.update")
        // init() calls createCenterPanel, so the lateinit fields are set once this constructor
        // finishes.
        init()
    }

    override fun createCenterPanel(): JComponent {
        changeLogField = ChangeLogField(project, module)
        val changeLogTextField = changeLogField.textField
        changeLogField.createFileTextField ()
        if (changeLogTextField is ComponentWithEmptyText) {
            changeLogTextField.emptyText.text = LiquibaseResourceBundle.message("changelog.field.empty.text")
        }
        changeLogField.text = getInitChangeLogPath()
        // When a file is forced, the field only shows its path and cannot be edited.
        changeLogField.isEnabled = forceLiquibaseChangeLogFile == null

        dataStoreField = DataSourceField(project).apply {
            initItems(initDataStore)
            // With no initial store given, the last used connection is restored by the id that
            // doAction saved.
            if (initDataStore == null) {
                selectByDataSourceId(diffGenerationConfig.updateDbConnectionName)
            }
        }

        contextField = TextFieldWithAutoCompletionWithPopupButton(project)
        labelsField = TextFieldWithAutoCompletionWithPopupButton(project)

        // Inside apply, this is the project scope passed to both lookups; the callable runs off
        // the UI thread once indexing is done, coalesceBy merges repeated submissions for this
        // dialog, and ModalityState.any() lets the results reach the fields while the modal dialog
        // is open.
        GlobalSearchScope.projectScope(project).apply {
            ReadAction
                .nonBlocking(Callable { LiquibaseHelper.getInstance(project).findAllContexts(this) to LiquibaseHelper.getInstance(project).findAllLabels(this) })
                .inSmartMode(project)
                .coalesceBy(this@LiquibaseUpdateDialog)
                .finishOnUiThread(ModalityState.any()) { pair ->
                    contextField.setAutoCompletionItems(pair.first)
                    labelsField.setAutoCompletionItems(pair.second)
                }.submit(AppExecutorUtil.getAppExecutorService())
        }

        logLevelField = ComboBox<LogLevel?>().apply {
            // The leading null entry means no log level is chosen, and a saved null selects it
            // again.
            addItem(null)
            LogLevel.entries.forEach { addItem(it) }
            selectedItem = diffGenerationConfig.updateLogLevel
        }

        return FormBuilder.createFormBuilder()
            .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("root.changelog.file"), changeLogField)
            .addLabeledComponent(JpaModelBundle.messageWithColon("db.connection"), dataStoreField)
            .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("context"), contextField)
            .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("labels"), labelsField)
            .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("log.level"), logLevelField)
            .panel.also { it.preferredSize = Dimension(600, it.height) }
    }

    /**
     * Order of lookup: a forced file's path relative to the guessed project dir, or its full path;
     * then a non-blank saved path; then the module's Spring property path; then the default Spring
     * changelog path; else "", which doValidate reports as a required field.
     */
    private fun getInitChangeLogPath(): String {
        forceLiquibaseChangeLogFile?.let { file ->
            val vFile = file.virtualFile
            return ProjectUtil.guessProjectDir(project)?.let { VfsUtil.getRelativePath(vFile, it) } ?: vFile.path
        }

        diffGenerationConfig.updateChangeLogPath?.takeIf { it.isNotBlank() }?.let { return it }

        return LiquibaseManager.getInstance(project).run {
            findMainChangeLogSpringPropertyPath(module) ?: getSpringChangeLogPath("db/changelog/db.changelog-master.yaml") ?: ""
        }
    }

    /**
     * Checks run in order (blank path, unresolvable file, missing connection) and the first
     * failure is returned; null lets the dialog close.
     */
    override fun doValidate(): ValidationInfo? {
        val changeLogPath = (changeLogField.childComponent as JTextField).text
        if (changeLogPath.isNullOrBlank()) {
            return ValidationInfo(
                JpaModelBundle.message("field.required", LiquibaseResourceBundle.message("root.changelog.file")),
                changeLogField
            )
        }

        changeLogFile ?: return ValidationInfo(
            LiquibaseResourceBundle.message("invalid.update.change.log.file"),
            changeLogField
        )
        dataStore ?: return JpaUiUtil.createValidationInfo(
            JpaModelBundle.message("field.required", JpaModelBundle.message("db.connection")),
            dataStoreField.field
        )
        return null
    }

    override fun getPreferredFocusedComponent(): JComponent? = dataStoreField

    /**
     * Casts the selected store to AbstractRdbmsStore, so it is meant to be read only after
     * validation has confirmed a store is selected.
     */
    val dbProperties: DbProperties
        get() = (dataStore as AbstractRdbmsStore).dbProperties

    val dataStore: DataStore?
        get() = dataStoreField.field.getSelectedItemTyped()

    /**
     * Blank text such as "  " becomes null, so callers receive no contexts instead of whitespace.
     */
    val contexts: String?
        get() = contextField.text.takeIf { !it.isBlank() }

    val labels: String?
        get() = labelsField.text.takeIf { !it.isBlank() }

    val logLevel: LogLevel?
        get() = logLevelField.getSelectedItemTyped()

    /**
     * Update is the default action, triggered by Enter, and sits before Show SQL, Cancel and Help.
     */
    override fun createActions(): Array<Action> {
        val updateAction = BaseUpdateAction(LiquibaseResourceBundle.message("button.update"), UPDATE_DB_CODE).apply { putValue(DEFAULT_ACTION, true) }
        val showSQL = BaseUpdateAction(LiquibaseResourceBundle.message("button.show.sql"), SHOW_SQL_CODE)
        return arrayOf(updateAction, showSQL, cancelAction, helpAction)
    }

    private inner class BaseUpdateAction(@NlsContexts.Button name: String, exitCode: Int) :
        HDialogWrapper.SimpleAction(this@LiquibaseUpdateDialog, name, exitCode, true) {

        override fun doAction(e: ActionEvent?) {
            // The path is saved only when the user could edit it; a store that is not an
            // AbstractRdbmsStore saves a null id; super.doAction then closes with this action's
            // exit code.
            if (forceLiquibaseChangeLogFile == null) diffGenerationConfig.updateChangeLogPath = changeLogField.text
            diffGenerationConfig.updateDbConnectionName = (dataStoreField.field.getSelectedItemTyped<DataStore>() as? AbstractRdbmsStore)?.id
            diffGenerationConfig.updateLogLevel = logLevelField.getSelectedItemTyped()
            super.doAction(e)
        }
    }

    companion object {
        /**
         * Exit codes 2 and 3 tell the caller which button closed the dialog and differ from
         * DialogWrapper's OK (0) and cancel (1) codes.
         */
        const val UPDATE_DB_CODE = 2
        const val SHOW_SQL_CODE = 3
    }

    /**
     * Help topic opened by the help action in createActions.
     */
    override fun getHelpId(): String = JpaHelpConstants.PluginDoc.liquibaseUpdate

}
