/*
 * Builds the Swing editor for each property of a ChangeLogModel form shown in a
 * ChangeLogPreviewDialog. It picks a component by property id and binds it to the presentation
 * model's value model, so edits are committed back. The save-type value drives the rest of the
 * form: a listener on it shows, hides, enables or disables the directory, file name, connection
 * and include fields through the shared SimplePropertyForm. Data stores offered for a database
 * console come from the data source loader, filtered to the dialog's database type. When
 * generating into the selected editor, the built components are hidden, apart from the file-type
 * combo.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.backend.ds.DataSourceLoader
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbprop.MockDbProperties
import com.intellij.jpa.jpb.model.core.model.dbprop.OfflineDbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.ui.component.DataSourceField
import com.intellij.jpa.jpb.model.ui.component.ProjectBrowseDirectoryField
import com.intellij.jpa.jpb.model.ui.propertyform.FormFieldFactory
import com.intellij.jpa.jpb.model.ui.propertyform.FormPresentationModel
import com.intellij.jpa.jpb.model.ui.propertyform.JComponentWrapper
import com.intellij.jpa.jpb.model.ui.propertyform.JFormHelper
import com.intellij.jpa.jpb.model.ui.propertyform.SimplePropertyForm
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.LiquibaseHelper
import com.intellij.liquibase.orm.extension.ChangeLogWriterEP
import com.intellij.liquibase.orm.util.SqlActionUtils
import com.intellij.liquibase.orm.util.isDiffSupported
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.ui.ComponentWithEmptyText
import java.beans.PropertyChangeEvent
import javax.swing.JComponent

class ChangeLogFieldFactory(val dialog: ChangeLogPreviewDialog, val isMainChangeLog: Boolean) :
    FormFieldFactory<ChangeLogModel> {
    val project: Project = dialog.project
    /**
     * Built with this factory, so the form calls createComponentAsync for each field;
     * changedSaveType later looks fields up here by the same property ids.
     */
    val form = SimplePropertyForm<ChangeLogModel>(project, this)
    override suspend fun createComponentAsync(
        presentationModel: FormPresentationModel<ChangeLogModel>,
        propertyId: String
    ): JComponentWrapper<JComponent>? {
        val valueModel = presentationModel.getModel(propertyId)
        val triggerChannel = presentationModel.getTriggerChannel()
        val triggerCommit = Runnable { presentationModel.triggerCommit() }
        val dbProperties = dialog.dbProperties
        // Falls back to the assigned properties only when the first call returns null, meaning the
        // dialog's properties are null or offline. A non-null but empty result from the first call
        // ends the chain.
        val dataStores = dataStores(dbProperties) ?: dataStores(
            dialog.assignedDbProperties
        ) ?: emptyList()
        var withComment = false
        val comp: JComponent? = when (propertyId) {
            "saveType" -> {
                // Registered before the field is built, so every later change of save type
                // refreshes field visibility through changedSaveType.
                valueModel.addModelValueChangeListener { event ->
                    changedSaveType(
                        event
                    )
                }
                val saveTypeField = SaveTypeField(valueModel)
                // Save types missing from the dialog settings are hidden one by one.
                if (!dialog.settings.getAvailableSaveTypes().contains(ChangeLogModel.SaveType.Scratch)) {
                    saveTypeField.setVisible(ChangeLogModel.SaveType.Scratch, false)
                }
                if (!dialog.settings.getAvailableSaveTypes().contains(ChangeLogModel.SaveType.Clipboard)) {
                    saveTypeField.setVisible(ChangeLogModel.SaveType.Clipboard, false)
                }
                if (!dialog.settings.getAvailableSaveTypes().contains(ChangeLogModel.SaveType.DatabaseConsole)) {
                    saveTypeField.setVisible(ChangeLogModel.SaveType.DatabaseConsole, false)
                }
                // A database-console editor as target preselects the console option. Otherwise the
                // console option is hidden when there are no properties, when they are offline, or
                // when they are mock and no store matched. Because && binds tighter than ||, mock
                // properties with matching stores keep it visible.
                if (dialog.isGenerateToSelectedEditor && SqlActionUtils.isCurrentEditorDbConsole(project)) {
                    saveTypeField.setSelectedValue(ChangeLogModel.SaveType.DatabaseConsole)
                } else if (dbProperties == null || dbProperties is MockDbProperties && dataStores.isEmpty() ||
                    dbProperties is OfflineDbProperties
                ) {
                    saveTypeField.setVisible(ChangeLogModel.SaveType.DatabaseConsole, false)
                }
                saveTypeField
            }

            "includeChangeLogPath" -> {
                val module = dialog.getModule()
                val fileField = ChangeLogField(project, module)
                val textField = fileField.getTextField()
                fileField.createFileTextField()
                if (textField is ComponentWithEmptyText) {
                    textField.emptyText.setText(LiquibaseResourceBundle.message("changelog.field.empty.text"))
                }
                // Passed to the wrapper at the end so the form can reserve room for the field's
                // comment.
                withComment = fileField.hasComment()
                JFormHelper.bind(fileField, valueModel, triggerChannel, triggerCommit)
                fileField
            }

            "directory" -> {
                val module = dialog.getModule()
                val directoryField = ProjectBrowseDirectoryField(
                    project, module
                )
                directoryField.createFileTextField()
                JFormHelper.bind(directoryField, valueModel, triggerChannel, triggerCommit)
                withComment = directoryField.hasComment()
                directoryField
            }

            "fileName" -> {
                // A file name change refreshes the matching node in the dialog's tree.
                valueModel.addModelValueChangeListener(UpdateTreeNodeListener(dialog.tree))
                JFormHelper.createTextField(valueModel, triggerChannel, triggerCommit)
            }

            "fileType" -> {
                // Several writers may support the same file type, so duplicates are removed before
                // they fill the combo.
                val fileTypes = ChangeLogWriterEP.getAll(project).map { it.supportedFileType() }.distinct()
                // Only the main changelog pushes its file type to the dialog; for other changelogs
                // the combo is disabled below.
                if (isMainChangeLog) {
                    valueModel.addModelValueChangeListener { event ->
                        dialog.updateFileType(event.newValue as LiquibaseFileType)
                    }
                }
                val comboBox = JFormHelper.createComboBox(
                    valueModel, fileTypes, true, false
                )
                comboBox.setEnabled(isMainChangeLog && !dialog.isGenerateToSelectedEditor)
                // Returns early, so the hiding rule at the end does not apply. When generating to
                // the selected editor the combo stays visible but disabled.
                return JComponentWrapper.of(comboBox)
            }

            "includeAsFolder" -> {
                JFormHelper.createCheckBox(
                    valueModel
                )
            }

            "includeContext" -> {
                // The context search runs inside a read action over the project scope.
                val items = readAction {
                    LiquibaseHelper.getInstance(project).findAllContexts(GlobalSearchScope.projectScope(project))
                }
                dialog.createAutoCompletionField(
                    items,
                    valueModel,
                    triggerCommit
                )
            }

            "dbConnection" -> {
                valueModel.addModelValueChangeListener(UpdateTreeNodeListener(dialog.tree))
                // Preselects the store whose properties equal the dialog's assigned ones, or null
                // if none match.
                val selectedStore = dataStores.firstOrNull { store ->
                    (store as? AbstractRdbmsStore)?.dbProperties == dialog.assignedDbProperties
                }
                val dataSourceField = DataSourceField(project) { dbType -> supportsDiff(dbType) }
                // With no stores the field stays empty, and changedSaveType then keeps the
                // connection row hidden.
                if (dataStores.isNotEmpty()) {
                    dataSourceField.initItems(selectedStore, dataStores = dataStores)
                }
                // Any property change on the field copies its current selection into the model.
                dataSourceField.addPropertyChangeListener {
                    valueModel.value = dataSourceField.getSelectedDataSource()
                }
                dataSourceField
            }

            else -> return null
        }
        // Generating straight into the selected editor hides every component that reaches this
        // line.
        comp?.isVisible = !dialog.isGenerateToSelectedEditor
        return JComponentWrapper.of(comp, withComment)
    }

    /**
     * Returns null, not an empty list, for null or offline properties so the caller can try other
     * properties. Stores that are not AbstractRdbmsStore give a null type and are dropped when the
     * given type is non-null. Results are sorted by name.
     */
    private fun dataStores(dbProperties: DbProperties?): List<DataStore>? {
        return if (dbProperties == null || dbProperties is OfflineDbProperties) {
            null
        } else DataSourceLoader.getInstance(project).getCustomDataStores().filter({ dataStore ->
            dbProperties.getType() == (dataStore as? AbstractRdbmsStore)?.dbProperties?.getType()
        }).sortedBy { it.getName() }
    }

    /**
     * Example: choosing Clipboard hides directory, fileName, the include fields and dbConnection.
     * Choosing File shows directory, fileName and the include fields.
     */
    private fun changedSaveType(event: PropertyChangeEvent) {
        val isFile = event.newValue == ChangeLogModel.SaveType.File
        // Mock properties on the dialog win; otherwise the assigned properties decide whether a
        // connection can be offered.
        val dbProperties: DbProperties? = if (dialog.dbProperties is MockDbProperties) {
            dialog.dbProperties
        } else {
            dialog.assignedDbProperties
        }
        form.setVisibleField("directory", isFile)
        form.setVisibleField(
            "fileName",
            !listOf(ChangeLogModel.SaveType.Clipboard, ChangeLogModel.SaveType.DatabaseConsole)
                .contains(event.newValue)
        )
        val field = form.getField("dbConnection") as? DataSourceField
        // Shown only for DatabaseConsole outside editor-target mode, with properties present and a
        // DataSourceField that has items. A missing field or a field of another type gives false.
        val visible = !dialog.isGenerateToSelectedEditor &&
                event.newValue == ChangeLogModel.SaveType.DatabaseConsole &&
                dbProperties != null && field?.isEmpty == false
        form.setVisibleField("dbConnection", visible)
        form.setVisibleField("includeChangeLogPath", isFile)
        form.setVisibleField("includeAsFolder", isFile)
        form.setVisibleField("includeContext", isFile)
        form.setEnabledField("directory", !dialog.isGenerateToSelectedEditor)
        form.setEnabledField("fileName", !dialog.isGenerateToSelectedEditor)
    }

    /**
     * Used as the DataSourceField filter, so only database types with diff support for the JPA
     * framework are accepted.
     */
    private fun supportsDiff(dbType: DbType): Boolean {
        return isDiffSupported(JpaOrmFramework, dbType)
    }
}
