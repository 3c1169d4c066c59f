package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.core.util.FileUtils
import com.intellij.jpa.jpb.model.ui.component.ProjectBrowseDirectoryField
import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.LiquibaseHelper
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiDirectory
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.JBUI
import javax.swing.JComponent

/**
 * Asks for the directory, name and format of a new empty changelog. The directory defaults to the
 * selected one, else to the configured changelog directory; the name to the next free name of the
 * name template.
 */
class ChangeLogCreationDialog(
    project: Project,
    defaultDirPath: String,
    selectedDir: PsiDirectory?,
) : HDialogWrapper(project) {

    private val directoryField = ProjectBrowseDirectoryField(project, null)
    private val fileNameField = JBTextField()
    private val fileTypeField = ComboBox(LiquibaseFileType.entries.toTypedArray())

    init {
        title = LiquibaseResourceBundle.message("actions.create.liquibase.changelog.name")
        directoryField.createFileTextField()
        val dirPath = selectedDir?.virtualFile?.path ?: defaultDirPath
        directoryField.text = dirPath
        fileNameField.text = LiquibaseHelper.getInstance(project).generateChangeLogName(dirPath, emptyList())
        fileTypeField.selectedItem = DatabaseMigrationConfig.getInstance(project).state.liquibaseFileType
        init()
    }

    override fun createCenterPanel(): JComponent = FormBuilder.createFormBuilder()
        .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("directory"), directoryField)
        .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("file.name"), fileNameField)
        .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("file.type"), fileTypeField)
        .panel.apply { preferredSize = JBUI.size(500, preferredSize.height) }

    override fun getPreferredFocusedComponent(): JComponent = fileNameField

    override fun doValidate(): ValidationInfo? = when {
        directoryField.text.isBlank() ->
            ValidationInfo(JpaModelBundle.message("field.required", LiquibaseResourceBundle.message("directory")), directoryField)
        getFileNameWithoutExt().isBlank() ->
            ValidationInfo(JpaModelBundle.message("field.required", LiquibaseResourceBundle.message("file.name")), fileNameField)
        else -> super.doValidate()
    }

    /**
     * The typed name with an extension of the chosen format removed, e.g. "changelog.xml" gives
     * "changelog".
     */
    fun getFileNameWithoutExt(): String = FileUtils.getFileNameWithoutExt(fileNameField.text.trim(), *getFileType().fileExtensions)

    /**
     * Creates the directory when it is missing; null when it cannot be created.
     */
    fun getDirectory(): PsiDirectory? = FileUtils.getOrCreateDir(directoryField.text.trim(), project)

    fun getFileType(): LiquibaseFileType = fileTypeField.item ?: LiquibaseFileType.XML
}
