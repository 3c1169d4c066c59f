/*
 * Lets the user choose and edit database-to-Java type mappings, then stores the chosen ones in the
 * project's reverse-engineering config for one database type. Each ReMappingType passed in is
 * wrapped in a MappingTypeNode row. The three column infos read and write the row's check flag and
 * the wrapped mapping's sqlType and javaClass directly, so edits change the objects in types as
 * they are made. doValidate requires at least one checked row with both types filled. commit then
 * copies the checked mappings into the ReDatabaseInfo whose dbmsId equals dbTypeId.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.ide.highlighter.JavaFileType
import com.intellij.jpa.jpb.model.core.util.TypeVisibilityChecker
import com.intellij.jpa.jpb.model.model.Datatypes
import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.jpa.jpb.model.ui.renderer.JavaTypeCellRender
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.config.ReDatabaseInfo
import com.intellij.liquibase.orm.config.ReMappingType
import com.intellij.liquibase.orm.config.ReverseEngineeringConfig
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.psi.JavaCodeFragmentFactory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiTypeCodeFragment
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.EditorComboBox
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.table.TableView
import com.intellij.util.ui.ColumnInfo
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.ListTableModel
import com.intellij.util.ui.components.BorderLayoutPanel
import java.awt.Component
import java.awt.Dimension
import javax.swing.AbstractCellEditor
import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JTable
import javax.swing.ListSelectionModel
import javax.swing.table.TableCellEditor
import javax.swing.table.TableCellRenderer

/**
 * Show dialog with Main Jdbc type and attributes field type
 */
class SaveMappingTypeDialog(
    project: Project,
    val types: List<ReMappingType>,
    private val dbTypeId: String
) : HDialogWrapper(project) {

    // Must be created before init() builds the center panel
    private val typesTable = TableView<MappingTypeNode>()

    init {
        isCtrlEnterCommitShortcut = true
        title = LiquibaseResourceBundle.message("save.mapping")

        getOKAction().putValue(Action.NAME, LiquibaseResourceBundle.message("save"))
        init()
    }

    override fun createCenterPanel(): JComponent {

        typesTable.setModelAndUpdateColumns(
                ListTableModel<MappingTypeNode>(
                        SelectedColumnInfo(),
                        DbTypeColumnInfo(),
                        ModelTypeColumnInfo(project)
                )
        )
        typesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
        typesTable.setPreferredScrollableViewportSize(JBUI.size(200, -1))
        typesTable.rowHeight = JBUI.scale(32)

        val model: ListTableModel<MappingTypeNode> = typesTable.listTableModel

        // Every row starts unchecked, so nothing is saved unless the user ticks it, and doValidate
        // rejects the dialog while no row is checked.
        val nodes = types.map { MappingTypeNode(it).apply { isSelected = false } }

        model.items = nodes

        val pane = JBScrollPane(typesTable)

        val panel = BorderLayoutPanel(10, 4)
        panel.addToTop(JBLabel(LiquibaseResourceBundle.message("save.mapping.description")))
        panel.addToCenter(pane)
        panel.preferredSize = Dimension(600, 300)
        return panel
    }

    /**
     * Walks the rows in table order and reports only the first problem: first no checked row at
     * all, then, for each checked row, a null or blank SQL type before a null or blank Java type.
     * The other type goes into the message, or an empty string when it is null; for example, a
     * checked row with sqlType " " and javaClass "java.lang.String" yields the target-type message
     * with "java.lang.String". Returning null lets the dialog close.
     */
    override fun doValidate(): ValidationInfo? {
        val mappingTypes = typesTable.listTableModel.items
        if (mappingTypes.none { it.isSelected }) {
            return ValidationInfo(LiquibaseResourceBundle.message("select.mapping.type"))
        }

        mappingTypes.forEach {
            if (it.isSelected) {
                if (it.mappingType.sqlType.isNullOrBlank()) {
                    return ValidationInfo(LiquibaseResourceBundle.message("target.type.is.empty",
                            it.mappingType.javaClass ?: ""))
                }
                if (it.mappingType.javaClass.isNullOrBlank()) {
                    return ValidationInfo(LiquibaseResourceBundle.message("attribute.type.is.empty",
                            it.mappingType.sqlType ?: ""))
                }
            }
        }

        return null
    }

    /**
     * Changes the config's state object in place instead of building a new one.
     */
    override fun commit() {
        val mappingTypesNodes: List<MappingTypeNode> = typesTable.listTableModel.items

        val reverseEngineeringState = ReverseEngineeringConfig.getInstance(project).state

        // Reuses this database type's entry, or creates and registers an empty one, so this method
        // adds at most one entry per dbmsId.
        var databaseInfo: ReDatabaseInfo? = reverseEngineeringState.databaseInfos.find { dbTypeId == it.dbmsId }
        if (databaseInfo == null) {
            databaseInfo = ReDatabaseInfo()
            databaseInfo.dbmsId = dbTypeId
            reverseEngineeringState.databaseInfos.add(databaseInfo)
        }

        mappingTypesNodes.forEach {
            if (it.isSelected) {
                // Mappings are keyed by javaClass, so a checked row is skipped when its Java type
                // already has a mapping for this database, even if its SQL type differs; for
                // example, an existing java.util.UUID to uuid mapping keeps out a new
                // java.util.UUID to varchar row. The row's own ReMappingType object is added.
                if (databaseInfo.mappingTypes.none { type -> type.javaClass == it.mappingType.javaClass }) {
                    databaseInfo.mappingTypes.add(it.mappingType)
                }
            }
        }
    }

    /**
     * Table row wrapping one mapping; the dialog reads the checkbox state only from isSelected.
     */
    class MappingTypeNode(val mappingType: ReMappingType) : CheckedTreeNode() {
        var isSelected: Boolean = false
    }

    class SelectedColumnInfo : ColumnInfo<MappingTypeNode, Boolean>("") {

        override fun valueOf(item: MappingTypeNode?): Boolean? = item?.isSelected

        override fun isCellEditable(node: MappingTypeNode?) = true
        /**
         * Stores the checkbox state on the row; a null row is ignored.
         */
        override fun setValue(node: MappingTypeNode?, value: Boolean) {
            node?.isSelected = value
        }

        override fun getColumnClass(): Class<*> {
            return java.lang.Boolean.TYPE
        }

        /**
         * Fixed narrow width of 30 for the check column.
         */
        override fun getWidth(table: JTable?): Int {
            return 30
        }
    }

    class DbTypeColumnInfo : ColumnInfo<MappingTypeNode, String>(LiquibaseResourceBundle.message("target.type")) {
        override fun valueOf(item: MappingTypeNode) = item.mappingType.sqlType

        override fun isCellEditable(node: MappingTypeNode) = true

        /**
         * Writes the edited text straight into the wrapped mapping, so null or blank values reach
         * doValidate as typed.
         */
        override fun setValue(node: MappingTypeNode, value: String?) {
            node.mappingType.sqlType = value
        }

    }

    class ModelTypeColumnInfo(project: Project) : ColumnInfo<MappingTypeNode, String>(
        LiquibaseResourceBundle.message("java.type")
    ) {

        override fun isCellEditable(node: MappingTypeNode) = true

        override fun setValue(node: MappingTypeNode, value: String?) {
            node.mappingType.javaClass = value

        }

        override fun valueOf(item: MappingTypeNode) = item.mappingType.javaClass

        /**
         * Every row shares one lazily built renderer and one editor per column info, so the same
         * editor component is reused and refilled for each edited cell.
         */
        override fun getRenderer(item: MappingTypeNode): TableCellRenderer = cellRenderer

        override fun getEditor(item: MappingTypeNode): TableCellEditor = cellEditor

        private val cellRenderer by lazy { JavaTypeCellRender() }

        private val cellEditor by lazy { ModelTypeCellEditor(project) }

    }

    /**
     * Edits a Java type in an IDE editor combo box bound to the document of a Java type code
     * fragment.
     */
    class ModelTypeCellEditor(project: Project) : AbstractCellEditor(), TableCellEditor {

        private var typeCodeFragment: PsiTypeCodeFragment
        private val documentManager: PsiDocumentManager
        private val document: Document

        private var modelTypeField: EditorComboBox

        init {
            typeCodeFragment = JavaCodeFragmentFactory.getInstance(project)
                .createTypeCodeFragment("", null, true, 1)
            typeCodeFragment.setVisibilityChecker(TypeVisibilityChecker())
            documentManager = PsiDocumentManager.getInstance(project)
            // Getting the fragment's document needs read access, hence the read action; if no
            // document comes back, the non-null assertion throws.
            document = ReadAction.compute<Document, Throwable> { documentManager.getDocument(typeCodeFragment)!! }
            modelTypeField = EditorComboBox(document, project, JavaFileType.INSTANCE)

            // The drop-down history lists the fully qualified names of the non-primitive basic
            // data types.
            val historyList = Datatypes.BasicDatatype.values()
                .filter { !it.isPrimitive }
                .map { it.fqn }
                .toMutableList()

            modelTypeField.setHistory(historyList.toTypedArray())
        }

        /**
         * The typed or picked text becomes the value that ModelTypeColumnInfo.setValue stores as
         * javaClass.
         */
        override fun getCellEditorValue(): Any {
            return modelTypeField.getText()
        }

        override fun getTableCellEditorComponent(
            table: JTable?,
            value: Any?,
            isSelected: Boolean,
            row: Int,
            column: Int
        ): Component {
            // The shared field is reset to the cell's current type each time, or to empty text for
            // a null value, so text from the row edited before does not carry over.
            val stringValue = value?.toString() ?: ""
            modelTypeField.setText(stringValue)
            return modelTypeField
        }

    }


}
