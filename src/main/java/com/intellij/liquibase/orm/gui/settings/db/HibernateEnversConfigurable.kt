/*
 * Builds a settings form for Hibernate Envers audit options and keeps it in sync with the
 * project's HibernateEnversConfig state. createComponent wires listeners that mark the form as
 * modified, sets placeholder text from default EnversProperties and lays out the controls.
 * loadFromState fills the controls either from the stored state or, when the Spring checkbox is
 * ticked, from Spring Envers properties read through EnversService, and disables editing in that
 * mode. saveToState always writes the Spring flag but writes the other values only when that flag
 * is clear, so custom values already stored survive a switch to Spring properties.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.jpa.jpb.model.StateConfigurable
import com.intellij.jpa.jpb.model.config.HibernateEnversConfig
import com.intellij.jpa.jpb.model.config.HibernateEnversState
import com.intellij.jpa.jpb.model.help.JpaHelpConstants
import com.intellij.jpa.jpb.model.model.audit.EnversProperties
import com.intellij.jpa.jpb.model.service.EnversService
import com.intellij.jpa.jpb.model.ui.component.StudioForm
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import javax.swing.JComponent

class HibernateEnversConfigurable(val project: Project) : StateConfigurable<HibernateEnversState>(), SearchableConfigurable {

  /**
   * Project-level config service; getState reads from it, and loadFromState(false) uses that state
   * as its source.
   */
  private val myHibernateEnversConfig = HibernateEnversConfig.getInstance(project)

  private val useSpringPropertiesField = JBCheckBox(LiquibaseResourceBundle.message("envers.use.spring.properties"))
  private val tablePrefixField = JBTextField()
  private val tableSuffixField = JBTextField()
  private val revisionFieldNameField = JBTextField()
  private val revisionTypeFieldNameField = JBTextField()
  private val defaultSchemaField = JBTextField()
  private val auditVersionField = JBCheckBox(LiquibaseResourceBundle.message("envers.audit.version"))
  private val trackEntitiesChangedField = JBCheckBox(LiquibaseResourceBundle.message("envers.track.entities.changed"))
  private val globalWithModifiedFlagField = JBCheckBox(LiquibaseResourceBundle.message("envers.global.with.modified.flag"))
  private val modifiedFlagSuffixField = JBTextField()

  override fun createComponent(): JComponent {
    // Toggling the checkbox reloads every control at once: ticked shows read-only Spring values,
    // and cleared shows the stored state's values rather than any unsaved edits.
    useSpringPropertiesField.addItemListener {
      isModified = true
      loadFromState(useSpringPropertiesField.isSelected)
    }
    tablePrefixField.document.addDocumentListener(documentListener)
    tableSuffixField.document.addDocumentListener(documentListener)
    revisionFieldNameField.document.addDocumentListener(documentListener)
    revisionTypeFieldNameField.document.addDocumentListener(documentListener)
    defaultSchemaField.document.addDocumentListener(documentListener)
    auditVersionField.addItemListener {
      isModified = true
    }
    trackEntitiesChangedField.addItemListener {
      isModified = true
    }
    // The suffix field is editable only while Spring properties are off and the global flag is on;
    // loadFromState applies the same rule.
    globalWithModifiedFlagField.addItemListener {
      isModified = true
      modifiedFlagSuffixField.isEnabled =
        !useSpringPropertiesField.isSelected && globalWithModifiedFlagField.isSelected
    }
    modifiedFlagSuffixField.document.addDocumentListener(documentListener)
    // A fresh EnversProperties is used only for placeholder text; these defaults are never put
    // into the fields or the state.
    val defaultProperties = EnversProperties()
    initEmptyText(tablePrefixField, defaultProperties.auditTablePrefix)
    initEmptyText(tableSuffixField, defaultProperties.auditTableSuffix)
    initEmptyText(revisionFieldNameField, defaultProperties.revisionFieldName)
    initEmptyText(revisionTypeFieldNameField, defaultProperties.revisionTypeFieldName)
    initEmptyText(defaultSchemaField, defaultProperties.defaultSchema)
    initEmptyText(modifiedFlagSuffixField, defaultProperties.modifiedFlagSuffix)

    // The order of the add calls is the top-to-bottom order of the rows in the form.
    return StudioForm()
        .addComponent(useSpringPropertiesField)
        .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("audit.table.prefix"), tablePrefixField)
        .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("audit.table.suffix"), tableSuffixField)
        .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("envers.revision.field.name"), revisionFieldNameField)
        .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("envers.revision.type.field.name"), revisionTypeFieldNameField)
        .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("envers.default.schema"), defaultSchemaField)
        .addComponent(auditVersionField)
        .addComponent(trackEntitiesChangedField)
        .addComponent(globalWithModifiedFlagField)
        .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("envers.modified.flag.suffix"), modifiedFlagSuffixField)
  }

  /**
   * A null or blank default shows "Use by default: <empty>", and a default of x shows "Use by
   * default: x"; the hint appears only while the field is empty.
   */
  private fun initEmptyText(field: JBTextField, defaultProp: String?) {
    field.emptyText.text = "Use by default: ${if (defaultProp.isNullOrBlank()) "<empty>" else defaultProp}"
  }

  override fun getId(): String = ID

  override fun getDisplayName(): String = DISPLAY_NAME

  /**
   * Reads the state from the project's HibernateEnversConfig service.
   */
  override fun getState(): HibernateEnversState = myHibernateEnversConfig.getState()

  /**
   * Setting the checkbox fires its item listener only when the selection actually changes, and
   * that listener also reloads the fields; the direct call below covers the case where no event
   * fires.
   */
  override fun loadFromState(state: HibernateEnversState) {
    val useSpringProperties = state.useSpringProperties
    useSpringPropertiesField.isSelected = useSpringProperties
    loadFromState(useSpringProperties)
  }

  private fun loadFromState(useSpringProperties: Boolean) {
    // The Spring properties and the stored state are read through the same property names, so one
    // block of assignments serves both sources.
    val usedState = if (useSpringProperties) EnversService.getInstance(project).springEnversProperties else getState()
    tablePrefixField.isEnabled = !useSpringProperties
    tablePrefixField.text = usedState.auditTablePrefix
    tableSuffixField.isEnabled = !useSpringProperties
    tableSuffixField.text = usedState.auditTableSuffix
    revisionFieldNameField.isEnabled = !useSpringProperties
    revisionFieldNameField.text = usedState.revisionFieldName
    revisionTypeFieldNameField.isEnabled = !useSpringProperties
    revisionTypeFieldNameField.text = usedState.revisionTypeFieldName
    defaultSchemaField.isEnabled = !useSpringProperties
    defaultSchemaField.text = usedState.defaultSchema
    auditVersionField.isEnabled = !useSpringProperties
    auditVersionField.isSelected = usedState.isAuditVersion
    trackEntitiesChangedField.isEnabled = !useSpringProperties
    trackEntitiesChangedField.isSelected = usedState.trackEntitiesChanged
    globalWithModifiedFlagField.isEnabled = !useSpringProperties
    globalWithModifiedFlagField.isSelected = usedState.globalWithModifiedFlag
    // For example, with Spring off and globalWithModifiedFlag false, the suffix field is filled
    // but disabled.
    modifiedFlagSuffixField.isEnabled = !useSpringProperties && usedState.globalWithModifiedFlag
    modifiedFlagSuffixField.text = usedState.modifiedFlagSuffix
  }

  override fun saveToState(state: HibernateEnversState) {
    state.useSpringProperties = useSpringPropertiesField.isSelected
    // In Spring mode only the flag is saved; earlier custom values stay in the state and return
    // when the checkbox is cleared.
    if (!useSpringPropertiesField.isSelected) {
      // ifEmpty stores "" as null so the default applies, while whitespace-only text such as " "
      // is kept because only zero length counts as empty.
      state.auditTablePrefix = tablePrefixField.text.ifEmpty { null }
      state.auditTableSuffix = tableSuffixField.text.ifEmpty { null }
      state.revisionFieldName = revisionFieldNameField.text.ifEmpty { null }
      state.revisionTypeFieldName = revisionTypeFieldNameField.text.ifEmpty { null }
      state.defaultSchema = defaultSchemaField.text.ifEmpty { null }
      state.isAuditVersion = auditVersionField.isSelected
      state.trackEntitiesChanged = trackEntitiesChangedField.isSelected
      state.globalWithModifiedFlag = globalWithModifiedFlagField.isSelected
      state.modifiedFlagSuffix = modifiedFlagSuffixField.text.ifEmpty { null }
    }
  }

  override fun getHelpTopic(): String {
    return JpaHelpConstants.Jboss.hibernateEnvers
  }

  /**
   * getId returns ID for settings lookup, and getDisplayName returns DISPLAY_NAME.
   */
  companion object {
    val ID = "com.intellij.jpb.ui.settings.db.HibernateEnversConfigurable"
    val DISPLAY_NAME = "Hibernate Envers"
  }
}
