/*
 * A combo box of ORM persistence units, gathered from the units provider of each ORM framework
 * that has a diff model provider in the project, with a side button that edits the selected unit.
 * Call init once after construction: it decides whether the edit button shows, fills the list and
 * installs the renderer. The selection helpers match items by name or by module.
 * updatePersistenceUnitItems rebuilds the list and keeps the selection by name, and the edit
 * action calls it again once a unit has been modified.
 */
package com.intellij.liquibase.orm

import com.intellij.icons.AllIcons
import com.intellij.jpa.jpb.model.orm.ep.OrmModifiableUnitsProvider
import com.intellij.jpa.jpb.model.orm.ep.OrmUnitsProvider
import com.intellij.jpa.jpb.model.orm.model.OrmModifiableUnit
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.jpa.jpb.model.ui.getSelectedItemTyped
import com.intellij.jpa.jpb.model.ui.setSelectedItemTyped
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.liquibase.orm.extension.OrmDiffModelProvider
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.SimpleTextAttributes
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import javax.swing.JList

class PersistenceUnitField(val project: Project) : ComponentWithBrowseButton<ComboBox<OrmUnit>>(ComboBox(), null) {
    /**
     * Records one key per action added through addAction, made of the listener's class name
     * followed by its hash code.
     */
    private val actionIds = mutableSetOf<String>()
    /**
     * One units provider per diff model provider, looked up by that provider's framework; this
     * order is the order in which the units are listed.
     */
    private val ormUnitsProviders = OrmDiffModelProvider.getAllForProject(project).map {
        OrmUnitsProvider.getForFramework(it.framework)
    }

    fun init() {
        // The edit button appears when at least one provider allows units to be modified;
        // otherwise the button is hidden and only the combo box remains.
        if (ormUnitsProviders.any { it is OrmModifiableUnitsProvider && it.isUnitsModifiable() }) {
            addAction(EditSelectedPersistenceUnitAction())
            setButtonIcon(AllIcons.Actions.Edit)
        } else {
            setButtonVisible(false)
        }
        updatePersistenceUnitItems()
        field.renderer = PersistentUnitRenderer()
    }

    fun selectByPersistenceName(persistenceUnitName: String?): Any =
        selectPersistenceUnit { it.name == persistenceUnitName }

    fun selectByModule(module: Module): Any =
        selectPersistenceUnit { it.module == module }

    /**
     * Scans every item and selects each one the predicate accepts, so with several matches the
     * last of them stays selected; with no match the selection is left as it was.
     */
    private inline fun selectPersistenceUnit(predicate: (OrmUnit) -> Boolean) {
        for (i in 0 until field.itemCount) {
            val ormUnit = field.getItemAt(i) ?: continue
            if (predicate(ormUnit)) {
                // Reset first so that selecting the already selected unit still fires a selection change
                if (getSelectedItemTyped(field) == ormUnit) {
                    field.selectedItem = null
                }
                setSelectedItemTyped(field, ormUnit)
            }
        }
    }

    val field: ComboBox<OrmUnit>
        get() = childComponent

    fun isSelectedPersistenceUnitEmpty(): Boolean {
        return getSelectedItemTyped(field)?.entities?.isEmpty() ?: true
    }

    val persistenceUnit: OrmUnit?
        get() = getSelectedItemTyped(this.field)

    val persistenceUnitName: String?
        get() = persistenceUnit?.name

    /**
     * Listeners added through this override go to the combo box and hear its selection changes,
     * not clicks on the side button.
     */
    override fun addActionListener(listener: ActionListener?) {
        field.addActionListener(listener)
    }

    fun addAction(actionListener: ActionListener) {
        // Calls the parent implementation, which attaches the listener to the side button instead
        // of the combo box.
        super.addActionListener(actionListener)
        actionIds += actionListener::class.java.name + actionListener.hashCode()
    }

    fun updatePersistenceUnitItems() {
        // The selection is remembered by name because the refill adds the objects the providers
        // return now; e.g. if unit "main" was selected, the unit named "main" is selected again
        // afterwards.
        val lastSelectedItem = persistenceUnit?.name
        field.removeAllItems()
        ormUnitsProviders.forEach { it.getUnits(project).forEach(field::addItem) }
        selectByPersistenceName(lastSelectedItem)
    }

    private inner class PersistentUnitRenderer : ColoredListCellRenderer<OrmUnit>() {

        override fun customizeCellRenderer(
            list: JList<out OrmUnit>,
            value: OrmUnit?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            // A null value leaves the cell blank.
            if (value == null) return
            icon = OrmUtil.getOrmFrameworkIcon(project, value.ormFramework)
            append(value.presentableName)

            // Units without a module show just their name; otherwise the module name follows in
            // gray after a space.
            val moduleName = value.module?.name ?: return
            append(" ")
            append(moduleName, SimpleTextAttributes.GRAYED_ATTRIBUTES)
        }
    }

    inner class EditSelectedPersistenceUnitAction : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            // Does nothing unless the selected unit can be modified.
            val ormUnit = getSelectedItemTyped(field) as? OrmModifiableUnit ?: return
            // Uses the first provider whose framework matches the unit's; the callback reloads the
            // list after the change and restores the selection by name.
            ormUnitsProviders
                .first { it.framework == ormUnit.ormFramework }
                .let { it as OrmModifiableUnitsProvider }
                .modifyUnit(ormUnit) { updatePersistenceUnitItems() }
        }
    }
}
