/*
 * Builds the settings page that lists one entry per main database type on the left and shows the
 * type mappings of the selected entry on the right. loadFromState builds this fixed list from the
 * stored config and hands it to the list editor, which works on copies made by itemEditor.clone.
 * Selecting an entry switches the card panel between a description label and the shared
 * DatabaseInfoPanel, which edits the editor's mutable copy. isModified and saveToState first flush
 * the table into that copy through itemPanel.apply, and saveToState then writes the editor's
 * result back into the state.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.ui.component.SListModelEditor
import com.intellij.jpa.jpb.model.util.JpaUiUtil
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.config.DatabaseInfo
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.liquibase.orm.config.DatabaseMigrationState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Splitter
import com.intellij.ui.AnActionButton
import com.intellij.ui.JBColor
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListItemEditor

import java.awt.BorderLayout
import java.awt.CardLayout

import javax.swing.Icon
import javax.swing.JLabel
import javax.swing.JPanel

class DatabaseMigrationPanel(project: Project) : LiquibasePanel(project) {
  private val state: DatabaseMigrationState = DatabaseMigrationConfig.getInstance(project).state
  private val itemEditor: ListItemEditor<DatabaseInfo> = object : ListItemEditor<DatabaseInfo> {
    override fun getItemClass(): Class<out DatabaseInfo> {
      return DatabaseInfo::class.java
    }

    // The copy gets its own mappingTypes list of copied MappingType objects, so edits to a copy
    // leave the original as it was.
    override fun clone(item: DatabaseInfo, forInPlaceEditing: Boolean): DatabaseInfo {
      return DatabaseInfo().also {
        it.dbmsId = item.dbmsId
        it.isEnabled = item.isEnabled
        it.mappingTypes = item.mappingTypes.mapTo(ArrayList()) { type -> type.copy() }
      }
    }

    override fun isEmpty(item: DatabaseInfo): Boolean {
      return false
    }

    // The entry is labelled with its type's Liquibase DBMS name; an id that is null, or that
    // DbType.parse cannot turn into a type, gets the same fallback message.
    override fun getName(item: DatabaseInfo): String {
      val dbmsId = item.dbmsId
      if (dbmsId == null) {
        return LiquibaseResourceBundle.message("database.migration.unsedDbId")
      }
      val type = DbType.parse(dbmsId, null) ?: return LiquibaseResourceBundle.message("database.migration.unsedDbId")
      return type.liquibaseDbms
    }
  }
  private val editor: SListModelEditor<DatabaseInfo> = MyListModelEditor(itemEditor)
  private val cardLayout = CardLayout()
  private val itemPanelWrapper = JPanel(cardLayout)
  /**
   * The item panel is built once, inside a read action, and reused for every selected entry.
   */
  private val itemPanel = ReadAction.compute<DatabaseInfoPanel, RuntimeException> {
    DatabaseInfoPanel(project)
  }

  companion object {
    /**
     * Card names for the right side: EMPTY shows the description, PANEL shows the mapping editor.
     */
    const val EMPTY = "empty"
    const val PANEL = "panel"
  }

  init {
    // The list is the fixed set built by loadFromState, so adding, removing and reordering are
    // turned off, and addActionPerformed is also left empty.
    editor.disableUpDownActions()
    editor.toolbarDecorator.disableRemoveAction()
    editor.toolbarDecorator.disableAddAction()
    editor.list.addListSelectionListener {
      val item = editor.getSelected()
      if (item == null) {
        cardLayout.show(itemPanelWrapper, EMPTY)
        itemPanel.databaseInfo = null
      }
      else {
        cardLayout.show(itemPanelWrapper, PANEL)
        // The panel gets the object that editor.getMutable returns for the selection, so its table
        // edits land on the editor's working copy rather than on the stored state.
        itemPanel.databaseInfo = editor.getMutable(item)
      }
    }

    val descLabel = JLabel(LiquibaseResourceBundle.message("database.migration.description")).apply {
      border = JBUI.Borders.empty(0, 25)
    }
    itemPanelWrapper.add(descLabel, EMPTY)
    itemPanelWrapper.add(itemPanel.panel, PANEL)

    // Places the list and the item panel side by side, giving the list 30% of the width.
    val splitter = Splitter(false, 0.3f)
    val component = editor.createComponent()
    // The list border has top, left and bottom lines but none on the right, where the splitter
    // meets it.
    component.border = JBUI.Borders.customLine(JBColor.border(), 1, 1, 1, 0)
    splitter.firstComponent = component
    splitter.secondComponent = itemPanelWrapper
    layout = BorderLayout()
    add(splitter, BorderLayout.CENTER)
  }

  override fun loadFromState() {
    val databaseInfos = ArrayList<DatabaseInfo>()
    // Keeps the stored entry whose id matches each main type, or else adds a blank one; for
    // example, with stored entries for two of five main types, the list gets those two plus three
    // new ones. Stored entries whose id is not a main type are left out.
    for (dbType in DbType.getUniqueMainTypes()) {
      val foundDbInfo = state.databaseInfos.firstOrNull { it.dbmsId == dbType.id }
      if (foundDbInfo == null) {
        databaseInfos.add(DatabaseInfo().also {
          it.dbmsId = dbType.id
        })
      }
      else {
        databaseInfos.add(foundDbInfo)
      }
    }
    editor.reset(databaseInfos)
  }

  override fun isModified(): Boolean {
    if (super.isModified()) return true
    // Flushes the visible table into the selected entry first, so table edits not yet applied
    // still count as a change.
    itemPanel.apply()
    return editor.isModified
  }

  override fun saveToState() {
    itemPanel.apply()
    editor.ensureNonEmptyNames(LiquibaseResourceBundle.message("database.migration.not.empty.dbms"))
    if (isModified()) {
      // Only entries that DatabaseInfo.isEmpty() does not report as empty are stored.
      val result = editor.apply().filter { !it.isEmpty() }
      state.databaseInfos = result.toMutableList()
    }
  }


  class MyListModelEditor(itemEditor: ListItemEditor<DatabaseInfo>) : SListModelEditor<DatabaseInfo>(itemEditor) {

    /**
     * No icon is shown when the entry has no id or the id does not parse to a DbType.
     */
    override fun getIcon(value: DatabaseInfo?): Icon? = value?.dbmsId?.let {
      val dbType = DbType.parse(it, null) ?: return null
      JpaUiUtil.getDbTypeIcon(dbType)
    }

    override fun addActionPerformed(anActionButton: AnActionButton) {
    }

  }
}
