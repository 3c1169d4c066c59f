/*
 * Shows and edits the type mappings of one DatabaseInfo in a table with a toolbar. Assigning
 * databaseInfo first writes the table rows back into the previous object through apply(), then
 * loads the new object's mappingTypes into the table model. Adding and editing go through
 * MappingTypeEditor dialogs. While the project is indexing, both are refused with a warning
 * balloon. Edits stay in the table model until apply() copies them into the current DatabaseInfo,
 * so apply() must run before mappingTypes is read from that object.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.jpa.jpb.model.ui.renderer.JavaTypeCellRender
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.config.DatabaseInfo
import com.intellij.liquibase.orm.config.MappingType
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBLabel
import com.intellij.ui.table.JBTable
import com.intellij.util.SmartList
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.FormBuilder
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.components.BorderLayoutPanel

import java.awt.BorderLayout
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent

import javax.swing.JPanel

class DatabaseInfoPanel(val project: Project) {

  private val mappingTable: JBTable
  private val mappingTableModel: ListTableModel<MappingType>
  private val myPanel: BorderLayoutPanel

  /**
   * The setter calls apply() while the field still holds the old object, so rows edited in the
   * table are saved into the previous DatabaseInfo before the switch; a null value leaves the
   * table rows as they are and makes later apply() calls do nothing.
   */
  var databaseInfo: DatabaseInfo? = null
    set(value) {
      apply()
      field = value
      value?.let {
        mappingTableModel.items = value.mappingTypes
      }
    }

  init {
    val columns = arrayOf<ColumnInfo<MappingType, *>>(JavaTypeColumn(),
                                                      LiquibaseTypeColumn(),
                                                      TypeParametersColumn())
    mappingTableModel = object : ListTableModel<MappingType>(columns, SmartList()) {
      fun addRow() {
        addRow(MappingType())
      }
    }
    mappingTable = JBTable(mappingTableModel).apply {
      emptyText.text = LiquibaseResourceBundle.message("no.override.mappings")
      // A double click opens the editor for the selected row, and any indexing warning appears at
      // the click point.
      addMouseListener(object : MouseAdapter() {
        override fun mouseClicked(e: MouseEvent?) {
          if (e != null && e.clickCount == 2) {
            editItem(RelativePoint(e))
          }
        }
      })
      // Column 0 holds the Java type, so it gets the widest preferred width and its own renderer;
      // column 2 holds the type parameters.
      columnModel.getColumn(0).apply {
        preferredWidth = 220
        cellRenderer = JavaTypeCellRender()
      }
      columnModel.getColumn(2).apply {
        preferredWidth = 90
      }
      tableHeader.defaultRenderer = TableHeaderRenderer()
    }

    val tableDecoratorPanel = ToolbarDecorator.createDecorator(mappingTable)
      .setToolbarPosition(ActionToolbarPosition.TOP)
      .setEditAction {
        editItem(it.preferredPopupPoint)
      }
      .setAddAction {
        // The new MappingType reaches the table only if the dialog is closed with OK, and a
        // cancelled dialog drops it; databaseInfo must be set here because it is dereferenced with
        // !!.
        if (!checkDumbMode(it.preferredPopupPoint)) {
          val newMappingType = MappingType()
          MappingTypeEditor(project, databaseInfo!!, newMappingType).apply {
            if (showAndGet()) {
              mappingTableModel.addRow(newMappingType)
            }
          }
        }
      }
      .disableUpAction()
      .disableDownAction()
      .createPanel()

    val form = FormBuilder.createFormBuilder().panel

    myPanel = BorderLayoutPanel(10, 12).apply {
      addToTop(form)
      addToCenter(JPanel(BorderLayout(10, 4)).apply {
        add(JBLabel(LiquibaseResourceBundle.messageWithColon("database.mappingTypes")), BorderLayout.NORTH)
        add(tableDecoratorPanel, BorderLayout.CENTER)
      })
    }
  }

  val panel: JPanel
    get() = myPanel

  /**
   * Returns true while the project is indexing, after showing a warning balloon; callers then skip
   * their action.
   */
  private fun checkDumbMode(relativePoint: RelativePoint): Boolean {
    return if (DumbService.isDumb(project)) {
      showDumbPopup(relativePoint)
      true
    }
    else {
      false
    }
  }

  /**
   * With no point given, the balloon is centred on the table instead.
   */
  private fun showDumbPopup(relativePoint: RelativePoint?) {
    JBPopupFactory.getInstance().createHtmlTextBalloonBuilder(LiquibaseResourceBundle.message("modifying.type.is.not.available.during.indexing"),
      MessageType.WARNING, null).createBalloon().apply {
      if (relativePoint != null) {
        show(relativePoint, Balloon.Position.below)
      }
      else {
        showInCenterOf(mappingTable)
      }
    }
  }

  /**
   * The dialog edits the selected MappingType object in place, so its changes show in the table's
   * existing item without adding a row; nothing happens when no row is selected or no database is
   * set.
   */
  private fun editItem(relativePoint: RelativePoint) {
    if (checkDumbMode(relativePoint)) return
    val selectedRow = mappingTable.selectedRow
    if (selectedRow >= 0 && databaseInfo != null) {
      val selectedItem = mappingTableModel.getItem(selectedRow)
      MappingTypeEditor(project, databaseInfo!!, selectedItem).apply {
        show()
      }
    }
  }

  /**
   * Copies the table's current rows into a new list on databaseInfo, so mapping edits reach the
   * DatabaseInfo only when this runs, as the setter and DatabaseMigrationPanel do before reading
   * it.
   */
  fun apply() {
    if (databaseInfo == null) return
    databaseInfo!!.mappingTypes = mappingTableModel.items.toMutableList()
  }
}
