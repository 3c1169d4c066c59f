/*
 * Defines the Database Versioning settings page and two helpers that put a context-help label
 * beside a field. The page binds four controls to the project's DatabaseMigrationState: reset
 * copies the state into the controls, isModified compares them, and apply validates them and
 * writes them back. The controls are built once through a lazy panel, and createComponent resets
 * them each time it hands the panel out. Child pages are asked from DatabaseConfigurableProvider
 * once, on first request.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.ide.BrowserUtil
import com.intellij.ide.TooltipTitle
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.help.JpaHelpConstants
import com.intellij.jpa.jpb.model.help.helpUrlWithoutPrefix
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.liquibase.orm.config.DatabaseMigrationState
import com.intellij.liquibase.orm.config.PkConstraintName
import com.intellij.liquibase.orm.extension.DatabaseConfigurableProvider
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.panel.ComponentPanelBuilder
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.components.BorderLayoutPanel

import javax.swing.JComponent

/**
 * Works like wrapToHelpPanel but with the Velocity template title and description; the help link
 * defaults to the Liquibase settings help page.
 */
fun wrapToVelocityHelpPanel(
  field: JComponent,
  helpUrl: String = JpaHelpConstants.PluginDoc.liquibaseSettings.helpUrlWithoutPrefix())
  : JComponent {
  val title = JpaModelBundle.message("velocity.template")
  val description = LiquibaseResourceBundle.message("changelog.velocity.template.description")
  return wrapToHelpPanel(field, title, description, helpUrl)
}

fun wrapToHelpPanel(field: JComponent,
                    @TooltipTitle title: String,
                    @NlsContexts.Tooltip description: String,
                    helpUrl: String): JComponent {
  // The field takes the centre and the help label sits to its right; the label's link opens
  // helpUrl in the browser.
  return BorderLayoutPanel(10, 4).apply {
    addToCenter(field)
    addToRight(ContextHelpLabel.createWithLink(title, description, JpaModelBundle.message("learn.more")) {
      BrowserUtil.browse(helpUrl)
    })
  }
}

/**
 * The "Database Versioning" settings page: how the model's names become database names, and the
 * parent of the pages the configurableProvider extensions give (Liquibase, type mappings, diff
 * changes, Hibernate Envers).
 */
class DatabaseVersioningConfigurable(val project: Project) : SearchableConfigurable, Configurable.Composite {

  /**
   * Read from the config service on every access rather than kept in a field.
   */
  private val state: DatabaseMigrationState
    get() = DatabaseMigrationConfig.getInstance(project).state

  /**
   * Asked from the providers once, the first time getConfigurables runs.
   */
  private val children: Array<Configurable> by lazy { DatabaseConfigurableProvider.getConfigurables(project).toTypedArray() }

  private val sequenceNamingStrategyGroup = SequenceNamingStrategyRadioButtonGroup()
  private val maxIdentifierLengthField = JBTextField()
  private val createIndexForFkCheckBox = JBCheckBox(LiquibaseResourceBundle.message("create.index.for.fk"))
  private val pkConstraintPrefixField = JBTextField()

  private val panel: JComponent by lazy {
    val form = FormBuilder.createFormBuilder()
      .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("physical.naming.strategy"),
                           JBLabel(PhysicalNamingStrategy.getDefaultNamingStrategy(project)))
      .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("sequence.naming.strategy"), sequenceNamingStrategyGroup)
      .addComponent(ComponentPanelBuilder.createCommentComponent(LiquibaseResourceBundle.message("sequence.naming.strategy.comment"), true))
      .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("max.db.identifier.length"), maxIdentifierLengthField)
      .addComponent(createIndexForFkCheckBox)
      .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("primary.key.constraint"), pkConstraintPrefixField)
    BorderLayoutPanel().addToTop(form.panel)
  }

  override fun getConfigurables(): Array<Configurable> = children

  override fun createComponent(): JComponent {
    // Reset runs before the panel is returned, so reopening the page shows the stored values even
    // after edits that were never applied.
    reset()
    return panel
  }

  /**
   * The length is compared after parsing, so text that is not a positive number counts as no
   * limit; for example, "abc" or "0" against a stored null reports no change. The prefix is
   * compared after trimming, and a missing rule counts as empty text.
   */
  override fun isModified(): Boolean = state.sequenceNamingStrategy != sequenceNamingStrategyGroup.selectedValue
      || state.maxIdentifierLength != maxIdentifierLength()
      || state.isCreateIndexForFk != createIndexForFkCheckBox.isSelected
      || state.pkConstraintName?.prefix.orEmpty() != pkConstraintPrefixField.text.trim()

  @Throws(ConfigurationException::class)
  override fun apply() {
    val text = maxIdentifierLengthField.text.trim()
    // Blank text means no limit, but any other text must parse to a positive Int; "0", "-5" or
    // "12a" throw an error that shows the label and the typed text.
    if (text.isNotEmpty() && maxIdentifierLength() == null) {
      throw ConfigurationException(LiquibaseResourceBundle.message("max.db.identifier.length") + ": " + text)
    }
    // Reads the state once, so every write below goes to the same object.
    val state = state
    // When no radio button is selected, the stored strategy stays unchanged.
    sequenceNamingStrategyGroup.selectedValue?.let { state.sequenceNamingStrategy = it }
    state.maxIdentifierLength = maxIdentifierLength()
    state.isCreateIndexForFk = createIndexForFkCheckBox.isSelected
    // An empty prefix keeps no constraint-name rule.
    val prefix = pkConstraintPrefixField.text.trim()
    state.pkConstraintName = if (prefix.isEmpty()) null else PkConstraintName().apply { this.prefix = prefix }
  }

  override fun reset() {
    val state = state
    sequenceNamingStrategyGroup.selectedValue = state.sequenceNamingStrategy
    // A missing limit shows as an empty field.
    maxIdentifierLengthField.text = state.maxIdentifierLength?.toString() ?: ""
    createIndexForFkCheckBox.isSelected = state.isCreateIndexForFk
    pkConstraintPrefixField.text = state.pkConstraintName?.prefix ?: ""
  }

  /**
   * Null when blank, meaning no limit; a positive number otherwise.
   */
  private fun maxIdentifierLength(): Int? = maxIdentifierLengthField.text.trim().toIntOrNull()?.takeIf { it > 0 }

  override fun getDisplayName(): String = DISPLAY_NAME

  override fun getId(): String = ID

  override fun getHelpTopic(): String = JpaHelpConstants.PluginDoc.liquibaseSettings

  companion object {
    /**
     * The settings framework keys this page by this id, and the option contributor (Java) reads
     * both values, so they are plain vals with getters.
     */
    val ID = "com.intellij.liquibase.orm.gui.settings.db.DatabaseVersioningConfigurable"
    /**
     * Shown as the page title through getDisplayName.
     */
    val DISPLAY_NAME = "Database Versioning"
  }
}
