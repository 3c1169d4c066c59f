/*
 * Builds the common Liquibase settings form and moves values between its widgets and the project's
 * DatabaseMigrationState and DiffGenerationConfig. The constructor lays out the fields and hooks
 * each editable widget to the base class's modified flag: text fields through documentListener,
 * the combo and checkbox through item listeners, and the two sub-panels through modifyListener.
 * loadFromState fills the widgets from the stored settings. saveToState writes them back, trimming
 * text and turning a blank version into null. The settings framework drives both through reset and
 * apply in LiquibasePanel, which clear the modified flag afterwards.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.jpa.jpb.model.help.JpaHelpConstants
import com.intellij.jpa.jpb.model.help.helpUrlWithoutPrefix
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.ui.entity.SGroupCombo
import com.intellij.jpa.jpb.model.ui.structure.StructureViewUpdateTrigger
import com.intellij.jpa.jpb.model.util.JpaUtils
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle.message
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle.messageWithColon
import com.intellij.liquibase.orm.LiquibaseCommandManager
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.liquibase.orm.config.DatabaseMigrationState
import com.intellij.liquibase.orm.config.DiffGenerationConfig
import com.intellij.liquibase.orm.extension.ChangeLogWriterEP
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.panel.ComponentPanelBuilder
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.util.ClassUtil
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.IdeBorderFactory
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.BorderLayout
import javax.swing.DefaultComboBoxModel
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel

class LiquibaseCommonPanel(project: Project) : LiquibasePanel(project) {

    private val liquibaseVersionField = JBTextField()
    private val liquibaseAuthorField = JBTextField()
    private val liquibaseTypeField = ComboBox<LiquibaseFileType>()
    private val liquibaseRollbackField = JBCheckBox(LiquibaseResourceBundle.message("changeSet.addRollback"))

    private val mainChangelogDirField = JBTextField()
    private val mainChangelogNameField = JBTextField()

    private val secondaryChangelogDirField = JBTextField()
    private val secondaryChangelogNameField = JBTextField()

    /**
     * Shared project-level state object that loadFromState and saveToState read and write
     * directly, so edits reach it only when the settings are applied.
     */
    val state: DatabaseMigrationState = DatabaseMigrationConfig.getInstance(project).state
    private var dbTypeCheckBoxPanel: DbTypeSelectionPanel
    private var liquibaseChangesetTemplatesPanel: LiquibaseChangesetTemplatesPanel

    init {
        layout = BorderLayout()
        liquibaseVersionField.document.addDocumentListener(documentListener)
        liquibaseAuthorField.document.addDocumentListener(documentListener)

        mainChangelogNameField.document.addDocumentListener(documentListener)
        mainChangelogDirField.document.addDocumentListener(documentListener)

        // Offers one entry per file type supported by the registered change log writers; distinct
        // drops repeats when several writers support the same type.
        liquibaseTypeField.model = DefaultComboBoxModel(ChangeLogWriterEP.getAll(project)
                                                            .map { it.supportedFileType() }.distinct().toTypedArray())

        // The combo and checkbox report changes through item listeners rather than document
        // listeners, so selection changes also mark the panel modified.
        liquibaseTypeField.addItemListener { modified = true }
        liquibaseRollbackField.addItemListener { modified = true }

        secondaryChangelogDirField.document.addDocumentListener(documentListener)
        secondaryChangelogNameField.document.addDocumentListener(documentListener)

        dbTypeCheckBoxPanel = DbTypeSelectionPanel(columnComponentCount = 2).apply {
            border = IdeBorderFactory.createTitledBorder(LiquibaseResourceBundle.message("liquibase.db.types"), false, JBUI.insetsTop(JBUI.scale(4)))
        }
        liquibaseChangesetTemplatesPanel = LiquibaseChangesetTemplatesPanel(project)

        val form = FormBuilder.createFormBuilder()
            .addLabeledComponent(messageWithColon("liquibase.version"), wrapLiquibaseVersionFieldIfNeed())
            .addLabeledComponent(messageWithColon("changeSet.author"), liquibaseAuthorField)
            .addLabeledComponent(messageWithColon("changeSet.fileType"), liquibaseTypeField)
            .addComponent(liquibaseRollbackField)
            .addComponent(createChangeLogTemplatePanel())
            .addComponent(dbTypeCheckBoxPanel)
            .addComponent(liquibaseChangesetTemplatesPanel)
        // Edits inside the sub-panels mark this panel modified too, so isModified covers the whole
        // form.
        dbTypeCheckBoxPanel.addActionListener(modifyListener)
        liquibaseChangesetTemplatesPanel.addActionListener(modifyListener)

        add(form.panel, BorderLayout.NORTH)
    }

    /**
     * Shows the hint below the version field only when no version was auto-detected and none is
     * stored; otherwise the bare field is returned. The choice is made once while the form is
     * built, so it does not change until the panel is recreated.
     */
    private fun wrapLiquibaseVersionFieldIfNeed(): JComponent {
        val detectedLiquibaseVersion = LiquibaseCommandManager.getInstance(project).findAutoDetectLiquibaseVersion()
        if (detectedLiquibaseVersion != null || state.liquibaseVersion != null) return liquibaseVersionField

        return BorderLayoutPanel().apply {
            addToCenter(liquibaseVersionField)
            addToBottom(ComponentPanelBuilder.createCommentComponent(message("notification.specify.liquibase.version"), true).apply {
                border = JBUI.Borders.emptyLeft(5)
            })
        }
    }

    /**
     * All four changelog fields share the same help link for the template syntax, each wrapped by
     * wrapToVelocityHelpPanel.
     */
    private fun createChangeLogTemplatePanel(): JPanel {
        val helpUrl = helpUrlWithoutPrefix(JpaHelpConstants.PluginDoc.changelogTemplates)
        return FormBuilder.createFormBuilder()
            .addLabeledComponent(messageWithColon("primary.changelog.dir"), wrapToVelocityHelpPanel(mainChangelogDirField, helpUrl))
            .addLabeledComponent(messageWithColon("primary.changelog.name"), wrapToVelocityHelpPanel(mainChangelogNameField, helpUrl))
            .addLabeledComponent(messageWithColon("secondary.changelog.dir"), wrapToVelocityHelpPanel(secondaryChangelogDirField, helpUrl))
            .addLabeledComponent(messageWithColon("secondary.changelog.name"), wrapToVelocityHelpPanel(secondaryChangelogNameField, helpUrl)).panel
            .apply { border = IdeBorderFactory.createTitledBorder(LiquibaseResourceBundle.message("liquibase.changelog.templates"), false, JBUI.insetsTop(JBUI.scale(4))) }
    }

    override fun loadFromState() {
        mainChangelogDirField.text = state.mainChangeLogDir
        mainChangelogNameField.text = state.mainChangeLogName

        secondaryChangelogDirField.text = state.secondaryChangeLogDir
        secondaryChangelogNameField.text = state.secondaryChangeLogName

        liquibaseVersionField.text = state.liquibaseVersion

        // The placeholder tells the user what a blank version field means: either the
        // auto-detected version or a note that the library was not found.
        val autoDetectLiquibaseVersion = LiquibaseCommandManager.getInstance(project).findAutoDetectLiquibaseVersion()
        liquibaseVersionField.emptyText.text = when {
            autoDetectLiquibaseVersion == null -> LiquibaseResourceBundle.message("SettingsPage.liquibase.libraryNotFound")
            else -> LiquibaseResourceBundle.message("SettingsPage.liquibase.autoDetectedVersion", autoDetectLiquibaseVersion)
        }

        val diffGenerationConfig = DiffGenerationConfig.getInstance(project)
        liquibaseAuthorField.text = diffGenerationConfig.liquibaseAuthor
        liquibaseTypeField.item = state.liquibaseFileType
        liquibaseRollbackField.isSelected = state.isCreateRollback
        liquibaseAuthorField.emptyText.text = DiffGenerationConfig.getDefaultChangeSetAuthor()
        // Only database entries marked enabled are pre-selected in the checkbox panel; disabled
        // ones stay unchecked.
        val selectedDatabaseIds = state.databaseInfos
            .filter { it.isEnabled }
            .map { it.dbmsId }
        dbTypeCheckBoxPanel.setSelectedDbIds(selectedDatabaseIds)
        liquibaseChangesetTemplatesPanel.loadFromState()
    }

    /**
     * Draws naming strategy items: an item with no value shows grayed default-choice text,
     * otherwise the class name followed by its package in gray, so com.example.MyStrategy appears
     * as MyStrategy com.example.
     */
    class NameStrategyRender(val project: Project) : ColoredListCellRenderer<SGroupCombo.ListItem<String>>() {
        override fun customizeCellRenderer(list: JList<out SGroupCombo.ListItem<String>>,
                                           value: SGroupCombo.ListItem<String>?,
                                           index: Int,
                                           selected: Boolean,
                                           hasFocus: Boolean) {
            if (value == null || value.value == null) {
                // With JpaUtils.isUltimate the empty choice defers to the persistence unit's
                // strategy; otherwise the text names the project's default physical naming
                // strategy.
                if (JpaUtils.isUltimate()) {
                    append(LiquibaseResourceBundle.message("liquibase.common.panel.use.persistent.unit.strategy"), SimpleTextAttributes.GRAYED_ATTRIBUTES)
                } else {
                    append(LiquibaseResourceBundle.message("liquibase.common.panel.useByDefault", PhysicalNamingStrategy.getDefaultNamingStrategy(project)), SimpleTextAttributes.GRAYED_ATTRIBUTES)
                }
            } else {
                val className = value.value
                append(ClassUtil.extractClassName(className))
                append(" " + ClassUtil.extractPackageName(className), SimpleTextAttributes.GRAY_ATTRIBUTES)
            }
        }
    }

    private fun getDefaultChangeSetAuthor(): String {
        val author = System.getProperty("user.name")
        return if (StringUtil.isEmpty(author)) {
            "diff-generated"
        } else "$author (generated)"
    }

    override fun saveToState() {
        // The sub-panels write their parts of the state first; the remaining fields follow, with
        // text trimmed so surrounding spaces are not stored.
        dbTypeCheckBoxPanel.commit(state)
        liquibaseChangesetTemplatesPanel.saveToState()

        state.mainChangeLogDir = mainChangelogDirField.text.trim()
        state.mainChangeLogName = mainChangelogNameField.text.trim()

        state.secondaryChangeLogDir = secondaryChangelogDirField.text.trim()
        state.secondaryChangeLogName = secondaryChangelogNameField.text.trim()

        state.liquibaseFileType = liquibaseTypeField.item
        state.isCreateRollback = liquibaseRollbackField.isSelected

        val newLiquibaseVersion = if (liquibaseVersionField.text.isBlank()) null else liquibaseVersionField.text
        // Structure views are refreshed only when the version moves between set and unset. For
        // example, null to 4.20 or 4.20 to blank publishes an update, but 4.20 to 4.21 does not.
        // The check must run before state.liquibaseVersion is overwritten below.
        if (newLiquibaseVersion != state.liquibaseVersion && (StringUtil.isEmpty(newLiquibaseVersion) || StringUtil.isEmpty(state.liquibaseVersion))) {
            //autodetect Liquibase version or change it can affect structure view
            project.messageBus.syncPublisher(StructureViewUpdateTrigger.TOPIC).update()
        }

        // A blank field is stored as null, which is the case the empty-text hint set in
        // loadFromState describes.
        state.liquibaseVersion = if (liquibaseVersionField.text.isBlank()) null else liquibaseVersionField.text
        val diffGenerationConfig = DiffGenerationConfig.getInstance(project)

        // The author is kept in DiffGenerationConfig, not in the migration state; an empty value
        // stays empty, and the field then shows the default author as its placeholder.
        diffGenerationConfig.liquibaseAuthor = liquibaseAuthorField.text.trim()
    }

}
