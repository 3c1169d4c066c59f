/*
 * A form that picks the source for a Liquibase changelog diff: either a live database connection
 * or a JPA persistence unit (the model). Two radio buttons share one listener, which flips a card
 * panel between the connection picker and the unit picker and shows the DB type and scope rows
 * only in model mode. The constructor restores the last choices from DiffGenerationConfig, and
 * saveSettings writes them back. The ChangeLogCreationInfo getters turn the current choice into
 * source and target DbProperties.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.backend.ds.DataSourceLoader
import com.intellij.jpa.jpb.model.config.JpbDataSourceConfig
import com.intellij.jpa.jpb.model.config.PersistenceUnitConfig
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbprop.MockDbProperties
import com.intellij.jpa.jpb.model.core.model.dbprop.OfflineDbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.jpa.jpb.model.ui.selectedItemTyped
import com.intellij.jpa.jpb.model.ui.component.DataSourceField
import com.intellij.jpa.jpb.model.ui.component.DbTypeField
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.PersistenceUnitField
import com.intellij.liquibase.orm.config.ChangelogDiffType
import com.intellij.liquibase.orm.config.DiffGenerationConfig
import com.intellij.liquibase.orm.gui.RefreshableDataSourceField.Companion.wrapToRefreshableIfNeeded
import com.intellij.liquibase.orm.util.isDiffSupported
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.Condition
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.dsl.builder.panel
import com.intellij.util.containers.addIfNotNull
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.CardLayout
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.JPanel

/**
 * The constructor's steps run in a fixed order: pickers are filled, listeners are attached, stored
 * settings are applied by clicking a radio button, and only then is the lazy form built and added.
 */
open class InitChangeLogPanel(val project: Project) : BorderLayoutPanel(), ChangeLogCreationInfo {

    companion object {
        /**
         * Card keys shared by the constructor and the radio listener, which calls CardPanel.show
         * with them.
         */
        const val DB_CARD_NAME = "db"
        const val MODEL_CARD_NAME = "model"
    }

    val diffGenerationConfig = DiffGenerationConfig.getInstance(project)
    private val persistenceUnitConfig = PersistenceUnitConfig.getInstance(project)

    val sourceDbBtn = JBRadioButton(LiquibaseResourceBundle.message("db"))
    val sourceModelBtn = JBRadioButton(LiquibaseResourceBundle.message("model"))

    val sourceDbField: DataSourceField = DataSourceField(project = project, isDiffSupported = { isDiffSupported(JpaOrmFramework, it) })
    val sourceModelField = PersistenceUnitField(project)
    private val updateSourceFieldChangeListener = UpdateSourceFieldChangeListener()
    val sourceFieldPanel = CardPanel()

    val sourceValueLabel = JBLabel()
    val sourceDbTypeLabel = JBLabel(LiquibaseResourceBundle.messageWithColon("db.type"))
    val sourceDbTypeField = DbTypeField()

    protected val diffScopeLabel = JBLabel(LiquibaseResourceBundle.messageWithColon("scope"))
    /**
     * Starts from the unit selected when the field is created; later unit changes reach it through
     * updateByPU in the unit listener.
     */
    protected val diffScopeComboBox = DiffScopeComboBox(project, sourceModelField.field.selectedItemTyped)
    /**
     * Lazy, so createPanel runs once, at the addToTop call at the end of the constructor, after
     * the settings have been applied.
     */
    private val panel: JPanel by lazy { createPanel() }

    init {
        sourceDbField.initItems()
        sourceModelField.init()
        // Each picker is added under its card key, so a card can be shown by name.
        sourceFieldPanel.add(sourceDbField.wrapToRefreshableIfNeeded(), DB_CARD_NAME)
        sourceFieldPanel.add(sourceModelField, MODEL_CARD_NAME)

        sourceModelField.addActionListener {
            // The listener returns early when the selection is empty or not an OrmUnit.
            val persistenceUnit = sourceModelField.field.selectedItem as? OrmUnit ?: return@addActionListener
            diffScopeComboBox.updateByPU(persistenceUnit)

            val dbConnectionId = JpbDataSourceConfig.getInstance(project).findDbConnectionIdByPersistenceUnitName(persistenceUnit.name)
            // With no store for the unit, the DB type stays and only the stored default scope is
            // applied.
            DataSourceLoader.getInstance(project).findDataStoreById(dbConnectionId)?.let { store ->
                val dbProperties = store.dbProperties
                // The connection's type is matched to a main DbType by Liquibase DBMS name, and
                // the first match wins. With no match, the type field keeps its current value.
                val type = DbType.uniqueMainTypes.firstOrNull { it.liquibaseDbms == dbProperties.type.liquibaseDbms }
                if (type != null) {
                    sourceDbTypeField.selectedItem = type
                }
            }
            // The scope step reads the unit back from the field, then looks up the scope stored
            // for it in PersistenceUnitConfig. An unknown or absent id leaves the combo's
            // selection unchanged.
            val persistenceUnitName = getPersistenceUnit()?.name ?: return@addActionListener
            val unit = persistenceUnitConfig.findByName(persistenceUnitName)
            val diffScope = DiffScope.findById(unit?.defaultSearchScope)
            if (diffScope != null) {
                diffScopeComboBox.childComponent.selectedItem = diffScope
            }
        }
        // init() selected the first unit before the listener was added, so it is handed on here.
        sourceModelField.persistenceUnit?.let { diffScopeComboBox.updateByPU(it) }

        sourceDbBtn.addActionListener(updateSourceFieldChangeListener)
        sourceModelBtn.addActionListener(updateSourceFieldChangeListener)

        // doClick fires UpdateSourceFieldChangeListener, so the cards and row visibility follow
        // the stored mode before the stored values are selected.
        applySettingsValues()

        addToTop(panel)
    }

    /**
     * Applies the scope with its entities, then switches to model mode on the first entity that
     * resolves to an OrmUnit. If none resolves, the mode and the unit are left as they are.
     */
    fun setSearchScope(diffScope: DiffScope, selectedEntities: List<OrmEntity>) {
        diffScopeComboBox.setSearchScope(diffScope, selectedEntities)
        val pu = selectedEntities.firstNotNullOfOrNull { entity -> OrmUtil.getOrmUnitForOrmEntity(entity) } ?: return
        setSelectedPersistenceUnit(pu.name)
    }

    protected open fun createPanel(): JPanel {
        return FormBuilder.createFormBuilder()
            .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("source.type"), panel {
                buttonsGroup {
                    row { cell(sourceModelBtn);cell(sourceDbBtn) }
                }
            })
            .addLabeledComponent(sourceValueLabel, sourceFieldPanel)
            .addLabeledComponent(diffScopeLabel, diffScopeComboBox)
            .addLabeledComponent(sourceDbTypeLabel, sourceDbTypeField)
            .panel
    }

    private fun applySettingsValues() {
        if (diffGenerationConfig.isSnapshotDb) {
            sourceDbBtn.doClick()
        } else {
            sourceModelBtn.doClick()
        }
        // All three stored values are applied whichever mode is active, so switching modes later
        // shows the last value saved for each picker.
        sourceDbField.selectByDataSourceId(diffGenerationConfig.snapshotDbValue)
        diffGenerationConfig.snapshotDbType?.let { sourceDbTypeField.selectedItem = it }
        sourceModelField.selectByPersistenceName(diffGenerationConfig.snapshotModelValue)
    }

    override fun getPersistenceUnit(): OrmUnit? = sourceModelField.persistenceUnit
    /**
     * No selection counts as AllPlaces, the same case that saveSettings stores as a null id.
     */
    override fun getDiffScope(): DiffScope = diffScopeComboBox.childComponent.selectedItemTyped ?: DiffScope.AllPlaces

    override fun getSourceDbProperties(): DbProperties = if (sourceDbBtn.isSelected) {
        (sourceDbField.field.selectedItemTyped as AbstractRdbmsStore).dbProperties
    } else if (sourceModelBtn.isSelected) {
        // Model mode needs a DB type to be selected, or the !! throws.
        val dbType = sourceDbTypeField.selectedItemTyped!!
        val offlineDbProperties = OfflineDbProperties(dbType)
        offlineDbProperties.url = "jpab"
        // For a unit named main, the URL becomes jpab?persistenceUnit=main; with no unit it stays
        // jpab.
        getPersistenceUnit()?.let { offlineDbProperties.url = offlineDbProperties.url + "?persistenceUnit=" + it.name }
        offlineDbProperties
    } else {
        // Reached only when neither radio button is selected.
        error("Source DB properties")
    }

    override fun getSourceDiffType(): ChangelogDiffType =
        if (sourceDbBtn.isSelected) ChangelogDiffType.DB else ChangelogDiffType.MODEL

    override fun getTargetDbProperties(): DbProperties =
        MockDbProperties(getSourceDbProperties().type)

    /**
     * Collects at most one problem, from validateSourceField.
     */
    fun doValidateAll(): List<ValidationInfo> =
        ArrayList<ValidationInfo>().apply {
            addIfNotNull(validateSourceField())
        }

    /**
     * Returns null when the input is acceptable. It reports an empty picker for the active mode,
     * or in DB mode a connection that is not valid. With no mode selected, the required message is
     * attached to no component.
     */
    protected fun validateSourceField(): ValidationInfo? {
        val sourceField = if (sourceDbBtn.isSelected) {
            sourceDbField.field
        } else if (sourceModelBtn.isSelected) {
            sourceModelField.field
        } else {
            null
        }
        return if (sourceField == null || sourceField.selectedItem == null) {
            ValidationInfo(JpaModelBundle.message("field.required", LiquibaseResourceBundle.message("source.value")), sourceField)
        } else {
            if (sourceDbBtn.isSelected) {
                val selectedDataSource = sourceDbField.field.selectedItemTyped
                if (selectedDataSource != null && !selectedDataSource.isValid) {
                    return ValidationInfo(
                        LiquibaseResourceBundle.message("db.connection.is.inactive"),
                        sourceField
                    )
                }
            }
            null
        }
    }

    fun saveSettings() {
        // Only the active mode's values are written, so the other mode keeps its previously saved
        // ones.
        diffGenerationConfig.isSnapshotDb = sourceDbBtn.isSelected
        if (diffGenerationConfig.isSnapshotDb) {
            // A selection that is not an AbstractRdbmsStore stores a null id.
            diffGenerationConfig.snapshotDbValue = (sourceDbField.field.selectedItemTyped as? AbstractRdbmsStore)?.id
        } else {
            diffGenerationConfig.snapshotModelValue = sourceModelField.persistenceUnitName
            diffGenerationConfig.snapshotDbType = sourceDbTypeField.selectedItemTyped
        }

        // The scope combo is visible only in model mode, so DB mode stops here and leaves the
        // stored scopes untouched.
        if (!diffScopeComboBox.isVisible) {
            return
        }

        val pu = sourceModelField.field.selectedItemTyped ?: return
        val persistenceUnit = persistenceUnitConfig.findByName(pu.name)
        val scope = diffScopeComboBox.childComponent.selectedItemTyped
        // AllPlaces is stored as null, so a unit with no saved scope and one saved as AllPlaces
        // read back the same way.
        val diffScopeId = if (scope == null || scope == DiffScope.AllPlaces) {
            null
        } else {
            scope.id
        }
        // Units missing from PersistenceUnitConfig are skipped without error.
        persistenceUnit?.defaultSearchScope = diffScopeId
    }

    fun setSelectedPersistenceUnit(name: String) {
        // Clicking first runs the radio listener, so the unit card is shown before the unit is
        // selected.
        sourceModelBtn.doClick()
        sourceModelField.selectByPersistenceName(name)
    }

    fun selectPersistenceUnitByModule(module: Module) {
        sourceModelBtn.doClick()
        sourceModelField.selectByModule(module)
    }

    /**
     * Shared by both radio buttons. It picks the card, toggles the model-only rows, relabels the
     * source field, and then resizes.
     */
    open inner class UpdateSourceFieldChangeListener : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            // The DB button is checked first, so if both report selected, the DB card is shown
            // while the model-only rows stay visible.
            val isModelSelected = sourceModelBtn.isSelected

            if (sourceDbBtn.isSelected) {
                sourceFieldPanel.show(DB_CARD_NAME)
            } else if (isModelSelected) {
                sourceFieldPanel.show(MODEL_CARD_NAME)
            }

            sourceDbTypeLabel.isVisible = isModelSelected
            sourceDbTypeField.isVisible = isModelSelected
            diffScopeLabel.isVisible = isModelSelected
            diffScopeComboBox.isVisible = isModelSelected

            sourceValueLabel.text = if (isModelSelected) {
                JpaModelBundle.messageWithColon("EntityPropertiesPanel.persistenceUnit")
            } else {
                JpaModelBundle.messageWithColon("db.connection")
            }

            repaintDialog(isModelSelected)
        }

        // Shrinks the panel by the height of the hidden DB type row once the layout has settled
        protected open fun repaintDialog(isModelSelected: Boolean) {
            val dialog = this@InitChangeLogPanel
            if (!isModelSelected) {
                // The amount to shrink is measured now, from the type field's current height plus
                // 8 pixels. The resize runs later, in the current modality, and is dropped if the
                // panel is no longer showing by then.
                val extraHeight = sourceDbTypeField.height + 8
                ApplicationManager.getApplication().invokeLater({
                    val dialogSize = dialog.size
                    dialog.setSize(dialogSize.width, dialogSize.height - extraHeight)
                    dialog.repaint()
                }, ModalityState.current(), Condition<Any?> {
                    !dialog.isShowing
                })
            }
        }
    }

    /**
     * A JPanel locked to a CardLayout, whose show switches to the card added under that name.
     */
    class CardPanel : JPanel() {
        private val cardLayout = CardLayout()

        init {
            layout = cardLayout
        }

        fun show(name: String) {
            cardLayout.show(this, name)
        }
    }
}
