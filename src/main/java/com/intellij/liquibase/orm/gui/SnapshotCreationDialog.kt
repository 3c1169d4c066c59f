package com.intellij.liquibase.orm.gui

import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.core.util.FileUtils
import com.intellij.jpa.jpb.model.ui.component.ProjectBrowseDirectoryField
import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.PsiDirectory
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.components.BorderLayoutPanel
import java.io.File
import javax.swing.JComponent

/**
 * Asks for the source of a JSON snapshot (a database, or the model in a chosen DBMS dialect) and the
 * file to write it to. The choices are kept in the project's diff settings.
 */
class SnapshotCreationDialog(project: Project, selectedDir: PsiDirectory?) : HDialogWrapper(project) {

    private val sourcePanel = InitChangeLogPanel(project)
    private val diffGenerationConfig = sourcePanel.diffGenerationConfig
    private val directoryField = ProjectBrowseDirectoryField(project, null)
    private val fileNameField = JBTextField().apply { text = DEFAULT_FILE_NAME }
    private val scratchFileCheckBox = JBCheckBox(LiquibaseResourceBundle.message("scratch.file"))

    init {
        title = LiquibaseResourceBundle.message("generate.liquibase.snapshot")
        directoryField.createFileTextField()
        directoryField.text = selectedDir?.virtualFile?.path
            ?: diffGenerationConfig.snapshotDirValue
            ?: ProjectUtil.guessProjectDir(project)?.path ?: ""
        scratchFileCheckBox.isSelected = diffGenerationConfig.isSnapshotScratchFile
        scratchFileCheckBox.addActionListener { directoryField.isEnabled = !scratchFileCheckBox.isSelected }
        directoryField.isEnabled = !scratchFileCheckBox.isSelected
        init()
    }

    override fun createCenterPanel(): JComponent = BorderLayoutPanel(0, 8).apply {
        // In the centre the source panel keeps the room its hidden rows leave, which it trims after a switch to DB.
        addToCenter(sourcePanel)
        addToBottom(FormBuilder.createFormBuilder()
            .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("directory"), directoryField)
            .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("file.name"), fileNameField)
            .addComponent(scratchFileCheckBox)
            .panel)
    }

    fun getSourceDbProperties(): DbProperties = sourcePanel.getSourceDbProperties()

    /**
     * The absolute path of the snapshot file, with the ".json" extension added when missing.
     */
    val snapshotFilePath: String
        get() {
            val name = fileNameField.text.trim().let { if (it.endsWith(".json", ignoreCase = true)) it else "$it.json" }
            // A directory under a resource root is shown relative to it, so it is resolved (and
            // created) through the project.
            val dir = if (scratchFileCheckBox.isSelected) ScratchFileService.getInstance().getRootPath(ScratchRootType.getInstance())
            else directoryField.text.trim().let { FileUtils.getOrCreateDir(it, project)?.virtualFile?.path ?: it }
            return File(dir, name).absolutePath
        }

    override fun doValidate(): ValidationInfo? {
        sourcePanel.doValidateAll().firstOrNull()?.let { return it }
        if (!scratchFileCheckBox.isSelected && directoryField.text.isBlank()) {
            return ValidationInfo(JpaModelBundle.message("field.required", LiquibaseResourceBundle.message("directory")), directoryField)
        }
        if (fileNameField.text.isBlank()) {
            return ValidationInfo(JpaModelBundle.message("field.required", LiquibaseResourceBundle.message("file.name")), fileNameField)
        }
        return super.doValidate()
    }

    override fun commit() {
        sourcePanel.saveSettings()
        diffGenerationConfig.isSnapshotScratchFile = scratchFileCheckBox.isSelected
        if (!scratchFileCheckBox.isSelected) {
            diffGenerationConfig.snapshotDirValue = directoryField.text.trim()
        }
    }

    companion object {
        private const val DEFAULT_FILE_NAME = "snapshot.json"
    }
}
