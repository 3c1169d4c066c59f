/*
 * Shows a Swing table of a table's columns where the user ticks the columns to fill, picks a value
 * kind and types a value. prepareData loads attributes for the selected database type, drops blank
 * columns and some ids, and turns them into TableAttribute rows with mandatory ones first and
 * pre-ticked. The renderer works out each Value cell on every paint through getValueForRenderer,
 * which uses typed input, generator names, placeholders, a per-column UUID cache or
 * DbMappingSettings defaults. Editing a Type or Value cell ticks its row, and changing the
 * database type re-picks the kind of the first sequence or auto id row.
 */
package com.intellij.liquibase.orm.gui.entity

import com.intellij.jpa.jpb.model.backend.ed.indexing.JpaConverterModel
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.model.Datatype
import com.intellij.jpa.jpb.model.model.Datatypes.BasicDatatype
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.reference.PossiblyPkTableEntityAttribute
import com.intellij.jpa.jpb.model.service.JpabGeneratorManager
import com.intellij.jpa.jpb.model.ui.getSelectedItemTyped
import com.intellij.jpa.jpb.model.ui.selectedItemTyped
import com.intellij.jpa.jpb.model.ui.component.ComboBoxEditor
import com.intellij.jpa.jpb.model.ui.component.DbTypeField
import com.intellij.jpa.jpb.model.ui.ptable.PTableRenderUtils
import com.intellij.jpa.jpb.model.ui.swing.JpbAbstractTableModel
import com.intellij.jpa.jpb.model.util.EntityUtil
import com.intellij.jpa.jpb.model.util.JpaUtils
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.ddl.DbMappingSettings
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.BooleanTableCellRenderer
import com.intellij.ui.ColoredTableCellRenderer
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBScrollPane
import com.intellij.ui.table.JBTable
import com.intellij.util.ui.JBUI
import org.jetbrains.annotations.Nls
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.event.ItemEvent
import java.awt.event.ItemListener
import java.util.UUID
import javax.swing.DefaultCellEditor
import javax.swing.JPanel
import javax.swing.JTable
import javax.swing.JTextField
import javax.swing.event.CellEditorListener
import javax.swing.event.ChangeEvent

/**
 * trackId decides whether generated ids stay in the list and whether the Sequence kind can be
 * offered.
 */
class AttributeValuesTable(val project: Project,
                           val dbTypeField: DbTypeField,
                           private val trackId: Boolean)
  : JPanel(BorderLayout()) {
  /**
   * Maps a column name to the UUID made for it, so repaints and getCorrectValue return the same
   * UUID; prepareData does not reset it.
   */
  private val uuidValues = mutableMapOf<String, String>()
  /**
   * Replaced by prepareData; lookups match EntityAttribute.column against a row's name.
   */
  var allAttributes: List<EntityAttribute> = listOf()

  /**
   * Four columns whose order must match the COLUMN_ constants: checkbox, name, kind, value.
   */
  val model: JpbAbstractTableModel<TableAttribute> = object : JpbAbstractTableModel<TableAttribute>(mutableListOf()) {
    init {
      init()
    }

    // The checkbox column has a null header; the name column has no setter, so it cannot be
    // edited.
    override fun createColumnMetaInfo(): MutableList<ColumnMetaInfo<TableAttribute, *>> {
      return mutableListOf(
        EditableColumnMetaInfo(null, { it.selected }, { it, value -> it.selected = value }, java.lang.Boolean.TYPE),
        ColumnMetaInfo(LiquibaseResourceBundle.message("column.name.name"), { it.name }, String::class.java),
        EditableColumnMetaInfo(LiquibaseResourceBundle.message("column.name.type"), { it.type }, { it, v -> it.type = v },
                               ValueType::class.java),
        EditableColumnMetaInfo(LiquibaseResourceBundle.message("column.name.value"), { it.value }, { it, v -> it.value = v },
                               String::class.java)
      )
    }

    // A row of kind Null has no value, so its Value cell is locked; the kind is read back through
    // the table.
    override fun isCellEditable(rowIndex: Int, columnIndex: Int): Boolean {
      return if (table.getValueAt(rowIndex, COLUMN_TYPE) == ValueType.Null && columnIndex == COLUMN_VALUE)
        false
      else super.isCellEditable(rowIndex, columnIndex)
    }
  }

  /**
   * Lazy because the model above refers to table and is built first; the init block forces
   * creation.
   */
  val table: JBTable by lazy {
    JBTable(model).apply {
      rowHeight = JBUI.scale(32)
      visibleRowCount = JBUI.scale(8)
    }
  }

  init {
    listOf(COLUMN_NAME, COLUMN_TYPE, COLUMN_VALUE).forEach {
      table.columnModel.getColumn(it).cellRenderer = ColumnValueCellRenderer()
    }
    // The supplier runs each time the combo opens, so the Sequence choice follows the current
    // database type and attributes.
    table.columnModel.getColumn(COLUMN_TYPE).cellEditor = ComboBoxEditor { getValueTypesForComboBox() }
    table.columnModel.getColumn(COLUMN_VALUE).cellEditor = DefaultCellEditor(JTextField()).also { it.clickCountToStart = 1 }
    // Committing a new kind ticks the row's checkbox; the row comes from the table selection,
    // which is the edited row here.
    table.columnModel.getColumn(COLUMN_TYPE).cellEditor.addCellEditorListener(object : CellEditorListener {
      override fun editingStopped(e: ChangeEvent) {
        val current = table.getValueAt(table.selectedRow, COLUMN_SELECTED) as Boolean
        if (!current) {
          table.setValueAt(true, table.selectedRow, COLUMN_SELECTED)
        }
      }
      override fun editingCanceled(e: ChangeEvent) {}
    })
    // Committing a typed value ticks the row in the same way.
    table.columnModel.getColumn(COLUMN_VALUE).cellEditor.addCellEditorListener(object : CellEditorListener {
      override fun editingStopped(e: ChangeEvent) {
        val current = table.getValueAt(table.selectedRow, COLUMN_SELECTED) as Boolean
        if (!current) {
          table.setValueAt(true, table.selectedRow, COLUMN_SELECTED)
        }
      }
      override fun editingCanceled(e: ChangeEvent) {}
    })

    // Narrow checkbox column with the platform boolean editor and renderer.
    table.columnModel.getColumn(COLUMN_SELECTED).apply {
      cellEditor = JBTable.createBooleanEditor()
      cellRenderer = BooleanTableCellRenderer()
      maxWidth = 30
    }

    preferredSize = Dimension(500, 210)
    minimumSize = preferredSize
    add(JBScrollPane(table), BorderLayout.CENTER)

    // Re-evaluates the value type of the first generated id row when the database type changes
    val changeSequenceListener = ItemListener {
      // Only the newly selected database type is handled; the paired deselect event is skipped.
      if (it.stateChange == ItemEvent.DESELECTED) return@ItemListener
      for (item in model.data) {
        val attribute = allAttributes.firstOrNull { attribute -> attribute.column == item.name }
        if (attribute != null && isIdWithSequenceOrAutoStrategy(attribute)) {
          val row = model.data.indexOf(item)
          val databaseSpecificValueType = getDatatype(attribute) as? BasicDatatype
          // Sequence unless the database is MySQL or the id maps to UUID; for example, a Long id
          // on PostgreSQL gets Sequence, and on MySQL it gets Numeric.
          val valueType = if (!isMySql() && databaseSpecificValueType != BasicDatatype.UUID)
            ValueType.Sequence
          else
            getValueType(databaseSpecificValueType)
          table.setValueAt(valueType, row, COLUMN_TYPE)
          return@ItemListener
        }
      }
    }
    dbTypeField.addItemListener(changeSequenceListener)
  }

  /**
   * With an entity, loads its attributes for the selected database type; with null, loads the join
   * or collection table called tableName.
   */
  fun prepareData(entity: Entity?, tableName: String) {
    clearTable()
    allAttributes = with(JpabGeneratorManager.getInstance(project)) {
      if (entity != null) this.getTableAttributes(entity, dbTypeField.selectedItemTyped)
      else this.getJoinOrCollectionTableAttributes(tableName, true)
    }
    model.data = getMandatoryAndOtherAttributes()
  }
  /**
   * The editor is removed first so a pending edit is not written into a row that is being thrown
   * away.
   */
  private fun clearTable() {
    table.removeEditor()
    table.clearSelection()
    model.data = emptySet()
  }
  /**
   * sortedBy on a Boolean puts mandatory (false) first and keeps the rest in order; toSet keeps
   * that order. Each row starts ticked only if mandatory and has no typed value.
   */
  private fun getMandatoryAndOtherAttributes(): Set<TableAttribute> {
    return if (allAttributes.isEmpty()) emptySet() else {
      table.requestFocus()
      getAllAttributesExceptId().sortedBy { it.isMandatory.not() }
        .mapNotNull {
          val attributeColumn = it.column
          // Attributes without a column name get no row.
          if (attributeColumn.isNullOrBlank())
            return@mapNotNull null
          val module = it.module
          val physicalNamingStrategy = PhysicalNamingStrategy.getInstance(project, module)
          // Row names are physical column names from the module's naming strategy.
          val nameColumn = physicalNamingStrategy.toColumnName(attributeColumn)
          val databaseSpecificValueType: BasicDatatype? =
            getDatatype(it) as? BasicDatatype
          // Same rule as the listener above: a sequence or auto id gets Sequence unless on MySQL
          // or mapped to UUID.
          val valueType = if (!isIdWithSequenceOrAutoStrategy(it) || isMySql() || databaseSpecificValueType == BasicDatatype.UUID)
            getValueType(databaseSpecificValueType)
          else
            ValueType.Sequence

          TableAttribute(it.isMandatory, nameColumn, valueType, null)
        }.toSet()
    }
  }

  /**
   * Turns a row into final text: typed input is XML-escaped; otherwise the rendered value is used,
   * with "''" becoming "" and "' '" becoming a space, and a null result becoming the text "null".
   */
  fun getCorrectValue(nameColumn: String, type: ValueType, inputValue: String?): String {
    if (!inputValue.isNullOrEmpty()) {
      return StringUtil.escapeXmlEntities(inputValue)
    }

    val value = getValueForRenderer(nameColumn, type, inputValue)

    return if (value == "''") "" else if (value == "' '") " " else value.toString()
  }

  /**
   * Maps an attribute to the basic type its values take: a reference uses the target entity's id
   * type, an ORDINAL enum Integer, any other enum String, a converter its database type, a
   * primitive its boxed type, any string String and any number Integer. Anything else keeps its
   * own type.
   */
  private fun getDatatype(attribute: EntityAttribute): Datatype {
    val attrType = attribute.type
    val converter = attribute.converter
    return if (attrType is Entity) {
      attrType.idAttribute.type
    } else if (attribute.isEnum) {
      if (attribute.enumType == EntityAttribute.EnumType.ORDINAL) BasicDatatype.Integer else BasicDatatype.String
    } else if (converter is JpaConverterModel) {
      BasicDatatype.getInstance(converter.dbTypeFqn)
    } else if (attrType is BasicDatatype && attrType.isPrimitive) {
      BasicDatatype.PRIMITIVE_TO_BOXED.getValue(attrType)
    } else if (attrType is BasicDatatype && attrType.isString) {
      BasicDatatype.String
    } else if (attrType is BasicDatatype && attrType.isNumber){
      BasicDatatype.Integer
    }
    else attrType
  }

  /**
   * Maps a datatype to a value kind; null and types that are not boolean, string, UUID, number or
   * date give Null.
   */
  private fun getValueType(datatype: BasicDatatype?): ValueType {
      return when {
          datatype == null -> ValueType.Null
          datatype == BasicDatatype.Boolean -> ValueType.Boolean
          datatype.isString || datatype == BasicDatatype.UUID -> ValueType.String
          datatype.isNumber -> ValueType.Numeric
          datatype.isDate -> ValueType.Date
        else -> {
        ValueType.Null
      }
    }
  }

  /**
   * Works out a cell's text in order: null for no attributes or kind Null, then typed input, a
   * sequence name, a placeholder for ids, a cached UUID, and finally a default from the database's
   * DbMappingSettings. Null also comes back when no attribute matches or no database type is
   * selected.
   */
  @NlsSafe
  private fun getValueForRenderer(nameColumn: String, selectedType: ValueType, inputValue: Any?): String? {
    if (allAttributes.isEmpty() || selectedType == ValueType.Null) {
      return null
    }
    if (inputValue != null && inputValue != "") return inputValue.toString()

    val entityAttribute = allAttributes.firstOrNull { (it.column == nameColumn) } ?: return null

    val dbType = dbTypeField.selectedItemTyped ?: return null
    val defaultValues = DbMappingSettings.getInstance(dbType, project).defaultValues

    // Without a generator name, Hibernate projects get "hibernate_sequence" and EclipseLink
    // SEQUENCE ids get "seq_gen"; otherwise the name itself, possibly null, is returned.
    if (!isMySql() && isIdWithSequenceOrAutoStrategy(entityAttribute) && selectedType == ValueType.Sequence) {
      val generatorName = entityAttribute.sequenceOrTableGeneratorName
      return if (generatorName.isNullOrEmpty() && JpaUtils.isHibernateProject(project, null)) "hibernate_sequence"
      else if (generatorName.isNullOrEmpty() && JpaUtils.isEclipseLinkProject(project) &&
               entityAttribute.generatedStrategy == EntityAttribute.GeneratedStrategy.SEQUENCE) "seq_gen"
      else generatorName
    }
    // && binds tighter than ||, so both non-UUID ids and every PossiblyPkTableEntityAttribute get
    // a "put ... here" placeholder.
    if (entityAttribute.isId && entityAttribute.type != BasicDatatype.UUID || entityAttribute is PossiblyPkTableEntityAttribute)
      return "/* put $nameColumn here */"

    val attributeType = getDatatype(entityAttribute)
    // Only a UUID attribute shown as String gets a generated UUID.
    if (attributeType == BasicDatatype.UUID && selectedType == ValueType.String) {
      return getUuid(nameColumn, dbType)
    }
    val rawType = entityAttribute.type as? BasicDatatype

    // The declared type's default wins when there is no converter; otherwise the mapped type's
    // default is used, if present.
    val defaultValue = if (rawType != null && entityAttribute.converter == null && defaultValues.containsKey(rawType)) defaultValues.getValue(rawType)
    else if (defaultValues.containsKey(attributeType)) defaultValues.getValue(attributeType as BasicDatatype)
    else null
    // If the user picked a kind other than the attribute's natural one, that kind's datatype
    // default is used; for example, an Integer attribute set to String gets the String default.
    return if (selectedType != getValueType(attributeType as? BasicDatatype) && selectedType.datatype != null) {
       defaultValues.getValue(selectedType.datatype)
    }
    else defaultValue
  }
  /**
   * Makes a UUID on first request per column and reuses it afterwards.
   */
  private fun getUuid(nameColumn: String, dbType: DbType): String {
    return if (uuidValues.containsKey(nameColumn)) {
      val oldUuid = uuidValues.getValue(nameColumn)
      getCorrectUuid(dbType, oldUuid)
    } else {
      val newUuid = UUID.randomUUID().toString()
      uuidValues[nameColumn] = newUuid
      getCorrectUuid(dbType, newUuid)
    }
  }
  /**
   * The tooltip is shown only when the full text is wider than the column, which is when the cell
   * text is abbreviated.
   */
  @Nls
  private fun getTooltipText(table: JTable, column: Int, @Nls text: String): String? {
    val availableWidth = table.columnModel.getColumn(column).width
    val textWidth = table.getFontMetrics(table.font).stringWidth(text)
    return if (textWidth > availableWidth) text else null
  }

  /**
   * Oracle types get the UUID without hyphens, 32 characters instead of 36.
   */
  private fun getCorrectUuid(dbType: DbType, uuid: String): String {
    return if (dbType == DbType.ORACLE || dbType == DbType.ORACLE_SID) uuid.replace("-", "")
    else uuid
  }
  private fun isIdWithSequenceOrAutoStrategy(attribute: EntityAttribute) : Boolean {
    return EntityUtil.isIdAttrWithSequenceOrAutoStrategy(attribute, project)
  }

  /**
   * Sequence is offered only with trackId, outside MySQL, and when some attribute is a sequence or
   * auto id.
   */
  private fun getValueTypesForComboBox(): Set<ValueType> {
    val types = ValueType.values().toSet()
    return if (trackId && !isMySql() && allAttributes.any { isIdWithSequenceOrAutoStrategy(it) })
      types else types.minus(ValueType.Sequence)
  }

  private fun isMySql(): Boolean {
    val currentDbType = dbTypeField.selectedItemTyped
    return currentDbType in listOf(DbType.MYSQL, DbType.MYSQL_51)
  }
  /**
   * With trackId, only IDENTITY ids are dropped, since the database fills them; without it, every
   * id and PossiblyPkTableEntityAttribute is dropped.
   */
  private fun getAllAttributesExceptId(): List<EntityAttribute> {
    return if (trackId) {
      // Only identity-generated ids are left out
      allAttributes.filter {
        !(it.isId && it.generatedStrategy == EntityAttribute.GeneratedStrategy.IDENTITY && it !is PossiblyPkTableEntityAttribute)
      }
    }
    else {
      allAttributes.filter { !it.isId && it !is PossiblyPkTableEntityAttribute }
    }
  }

  /**
   * One row: the checkbox state, the column name and the user's kind and typed value (null until
   * typed).
   */
  class TableAttribute(var selected: Boolean, val name: String, var type: ValueType, var value: String?)

  /**
   * attrName is the Liquibase column attribute that carries a value of this kind; datatype picks
   * the default for kinds that have one.
   */
  enum class ValueType(val attrName: String, val datatype: BasicDatatype? = null) {
    Null("value"),
    String("value", BasicDatatype.String),
    Numeric("valueNumeric", BasicDatatype.Integer),
    Date("valueDate", BasicDatatype.Date),
    Boolean("valueBoolean", BasicDatatype.Boolean),
    Computed("valueComputed"),
    Sequence("valueSequenceNext")
  }

  /**
   * Column indices; they must follow the order from createColumnMetaInfo.
   */
  companion object {
    private const val COLUMN_SELECTED = 0
    private const val COLUMN_NAME = 1
    private const val COLUMN_TYPE = 2
    private const val COLUMN_VALUE = 3
  }

  /**
   * Greys out unticked rows; the Value column shows the computed value, not the stored one.
   */
  inner class ColumnValueCellRenderer : ColoredTableCellRenderer() {
    override fun customizeCellRenderer(
      table: JTable,
      value: Any?,
      selected: Boolean,
      hasFocus: Boolean,
      row: Int,
      column: Int
    ) {
      // Rows without a Boolean in the checkbox column render empty.
      val selectedValue = table.getValueAt(row, COLUMN_SELECTED) as? Boolean ?: return
      val textStyle = SimpleTextAttributes.GRAYED_ATTRIBUTES
      when (column) {
        COLUMN_NAME, COLUMN_TYPE -> {
          if (!selectedValue) append(value.toString(), textStyle)
          else append(value.toString())
        }

        COLUMN_VALUE -> {
          val nameColumn = table.getValueAt(row, COLUMN_NAME)
          val type = table.getValueAt(row, COLUMN_TYPE)
          if (nameColumn is String && type is ValueType) {
            val renderedValue = getValueForRenderer(nameColumn, type, value)
            // A null value is shown as the text "null", shortened to fit the column.
            val abbreviatedText =
              PTableRenderUtils.getAbbreviatedText(table, column, renderedValue.toString(), null)
            toolTipText = getTooltipText(table, column, renderedValue.toString())
            if (!selectedValue) append(abbreviatedText, textStyle)
            else append(abbreviatedText)
          }
        }
        else -> {}
      }
    }
  }
}
