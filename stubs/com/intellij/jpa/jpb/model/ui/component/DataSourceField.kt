// Stand-in for the IDE host: a combo box of the project's data stores.
package com.intellij.jpa.jpb.model.ui.component

import com.intellij.jpa.jpb.model.backend.ds.DataSourceLoader
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import java.awt.BorderLayout
import javax.swing.JPanel

class DataSourceField(val project: Project, private val isDiffSupported: (DbType) -> Boolean = { true }) :
    JPanel(BorderLayout()) {

    val field = ComboBox<DataStore>()

    /** Ids of the actions shown as buttons beside the combo box; this field has none. */
    val actionIds: Collection<String> = emptyList()

    init {
        add(field, BorderLayout.CENTER)
        field.addItemListener { firePropertyChange("selectedDataSource", null, field.selectedItem) }
    }

    val childComponent: ComboBox<DataStore>
        get() = this.field

    val isEmpty: Boolean
        get() = this.field.itemCount == 0

    /** Lists the given stores, or all the project's stores, whose database type the diff supports. */
    fun initItems(selected: DataStore? = null, dataStores: List<DataStore>? = null) {
        val stores = (dataStores ?: DataSourceLoader.getInstance(project).customDataStores)
            .filter { it !is AbstractRdbmsStore || isDiffSupported(it.dbProperties.type) }
            .sortedBy { it.name }
        field.removeAllItems()
        stores.forEach { field.addItem(it) }
        field.selectedItem = selected ?: stores.firstOrNull()
    }

    /** False when no store has the id. */
    fun selectByDataSourceId(id: String?): Boolean {
        val store = (0 until field.itemCount).map { field.getItemAt(it) }.firstOrNull { it.id == id } ?: return false
        field.selectedItem = store
        return true
    }

    fun getSelectedDataSource(): DataStore? = field.selectedItem as DataStore?

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        field.isEnabled = enabled
    }
}
