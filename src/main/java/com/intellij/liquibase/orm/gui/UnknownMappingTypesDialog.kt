/*
 * Asks for a database type for each Java type that has no known mapping, then stores the choices
 * in the project's migration configuration. Each name in types becomes one editable MappingType
 * row with no SQL type and the NOTHING parameter. Three column infos read and write the row
 * fields, and the target column is edited through a text field that auto-completes from the data
 * types known for dbType. On OK, doValidate requires a non-blank target type in every row. commit
 * then merges the rows into the DatabaseInfo for dbType's main type, creating that entry if it is
 * absent.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.help.JpaHelpConstants
import com.intellij.jpa.jpb.model.ui.component.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.jpa.jpb.model.ui.renderer.JavaTypeCellRender
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle.message
import com.intellij.liquibase.orm.LiquibaseDataTypeManager
import com.intellij.liquibase.orm.config.DatabaseInfo
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.liquibase.orm.config.MappingType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.JBColor
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.components.JBLabel
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.util.ui.table.ComboBoxTableCellEditor

import java.awt.Component
import java.awt.Dimension

import javax.swing.AbstractCellEditor
import javax.swing.Action
import javax.swing.BorderFactory
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.ListSelectionModel
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer

class UnknownMappingTypesDialog(project: Project, val types: Collection<String>, val dbType: DbType) :
    HDialogWrapper(project) {

    /**
     * Its list model is the single source of rows: doValidate and commit both read their items
     * from it.
     */
    private val typesTable = TableView<MappingType>()

    init {
        // Ctrl+Enter triggers the OK action, which is relabelled as save and run generation.
        isCtrlEnterCommitShortcut = true
        title = message("undefined.mapping.detected.title")
        okAction.putValue(Action.NAME, message("save.and.run.generation"))
        init()
    }

    override fun createCenterPanel(): JComponent {
        val infos = arrayOf<ColumnInfo<MappingType, *>>(
            JavaTypeColumnInfo(),
            TargetTypeColumnInfo(
                project,
                LiquibaseDataTypeManager.getInstance(project).getAllDbTargetTypes(dbType)
            ),
            TypeParameterColumnInfo()
        )
        // Column order here is the display order: Java type, target type, type parameter.
        typesTable.setModelAndUpdateColumns(ListTableModel<MappingType>(*infos))
        typesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
        typesTable.autoResizeMode = JTable.AUTO_RESIZE_LAST_COLUMN
        typesTable.preferredScrollableViewportSize = JBUI.size(200, -1)
        // Scaled for the screen's HiDPI factor so rows keep their height on high-density displays.
        typesTable.rowHeight = JBUI.scale(32)
        // Duplicate names in types produce duplicate rows, but commit stores only the first row
        // for each Java class.
        typesTable.listTableModel.items = types.map {
            MappingType().apply {
                javaClass = it
                sqlType = null
                sqlTypeParameter = MappingType.SqlTypeParameter.NOTHING
            }
        }
        // Rows stay fixed to the incoming types, because the toolbar offers no add, remove or
        // reorder actions.
        val tableDecorator = ToolbarDecorator.createDecorator(typesTable)
            .disableAddAction()
            .disableUpDownActions()
            .disableRemoveAction()
            .createPanel()

        return BorderLayoutPanel(10, 4)
            .addToTop(JBLabel(message("undefined.mapping.detected.description")))
            .addToCenter(tableDecorator).apply { preferredSize = Dimension(800, 300) }
    }

    override fun getHelpId(): String = JpaHelpConstants.PluginDoc.customTypeMappings

    /**
     * Stops at the first row in table order whose target type is null, empty or whitespace, and
     * names that row's Java class in the message.
     */
    override fun doValidate(): ValidationInfo? {
        for (mappingType in typesTable.listTableModel.items) {
            if (mappingType.sqlType.isNullOrBlank()) {
                return ValidationInfo(message("target.type.is.empty", mappingType.javaClass ?: ""))
            }
        }
        return null
    }

    override fun commit() {
        val mappingTypes = typesTable.listTableModel.items
        val databaseMigrationState = DatabaseMigrationConfig.getInstance(project).state
        // Mappings are stored under the id of the main type returned for dbType rather than under
        // dbType's own id.
        val dbTypeId = DbType.getMainType(dbType).id
        // If no stored entry has that id, a new DatabaseInfo is added to the state list and then
        // given the id.
        val databaseInfo = databaseMigrationState.databaseInfos.find { it.dbmsId == dbTypeId } ?: DatabaseInfo().apply {
            databaseMigrationState.databaseInfos.add(this)
            dbmsId = dbTypeId
        }
        for (mappingType in mappingTypes) {
            // The row object itself is trimmed and then stored, so e.g. "  varchar " is saved as
            // "varchar".
            mappingType.sqlType = mappingType.sqlType?.trim()
            // Existing mappings for the same Java type are kept as they are
            if (databaseInfo.mappingTypes.none { it.javaClass == mappingType.javaClass }) {
                databaseInfo.mappingTypes.add(mappingType)
            }
        }
    }

    class JavaTypeColumnInfo : ColumnInfo<MappingType, String>(message("column.name.attribute.type")) {

        /**
         * Created on first use and shared by every row of the column.
         */
        private val cellRenderer by lazy { JavaTypeCellRender() }

        override fun valueOf(item: MappingType?): String? = item?.javaClass

        override fun getRenderer(item: MappingType?): TableCellRenderer = cellRenderer

        /**
         * Sample text the table uses to size this column's width.
         */
        override fun getPreferredStringValue(): String {
            return "com.example.demo.type.CustomHibernateType"
        }
    }

    class TargetTypeColumnInfo(project: Project, dataTypes: Set<String>) :
        ColumnInfo<MappingType, String>(message("column.name.target.type")) {

        /**
         * Built lazily and reused for every row, so one text field serves all edits in this
         * column.
         */
        private val cellEditor: TargetTypeCellEditor by lazy { TargetTypeCellEditor(project, dataTypes) }

        override fun valueOf(item: MappingType?): String? = item?.sqlType

        override fun isCellEditable(item: MappingType?): Boolean = true

        /**
         * Stores the editor text unchanged; trimming is left to commit and blank checks to
         * doValidate.
         */
        override fun setValue(item: MappingType?, value: String?) {
            item?.sqlType = value
        }

        override fun getEditor(item: MappingType?): TableCellEditor = cellEditor
    }

    class TypeParameterColumnInfo : ColumnInfo<MappingType, MappingType.SqlTypeParameter>(message("column.name.type.parameter")) {
        override fun valueOf(item: MappingType?): MappingType.SqlTypeParameter? = item?.sqlTypeParameter

        override fun isCellEditable(item: MappingType?): Boolean = true

        override fun setValue(item: MappingType?, value: MappingType.SqlTypeParameter?) {
            item?.sqlTypeParameter = value
        }

        /**
         * Shared editor that offers the parameter's values in a combo box.
         */
        override fun getEditor(item: MappingType?): TableCellEditor = ComboBoxTableCellEditor.INSTANCE
    }

    /**
     * Edits a target type as free text with completion; the value handed back is whatever the
     * field holds, not limited to the suggested types.
     */
    class TargetTypeCellEditor(project: Project, dataTypes: Set<String>) : AbstractCellEditor(), TableCellEditor {

        private val sqlTypeField = TextFieldWithAutoCompletionWithPopupButton(project) {
            it.border = BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder(JBColor.border()),
                BorderFactory.createEmptyBorder(4, 0, 0, 0)
            )
        }

        init {
            sqlTypeField.autoCompletionItems = dataTypes
        }

        override fun getCellEditorValue(): Any = sqlTypeField.text

        override fun getTableCellEditorComponent(
            table: JTable?,
            value: Any?,
            isSelected: Boolean,
            row: Int,
            column: Int
        ): Component {
            // The single field is reused, so its text is reset from the cell value each time
            // editing starts; a null SQL type shows as empty.
            sqlTypeField.text = value?.toString() ?: ""
            return sqlTypeField
        }
    }
}
