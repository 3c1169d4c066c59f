package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.ui.component.DataSourceField
import com.intellij.liquibase.orm.db.DasDatabaseFactory
import com.intellij.openapi.application.ApplicationManager
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JButton
import javax.swing.JComponent

/**
 * A data source field with a button that reloads the selected data source from the Database tool,
 * so a schema changed outside the IDE is seen by the next diff.
 */
class RefreshableDataSourceField(
    val dataSourceField: DataSourceField,
    private val factory: DasDatabaseFactory,
) : BorderLayoutPanel(4, 0) {

    init {
        addToCenter(dataSourceField)
        addToRight(JButton("Refresh").apply {
            addActionListener { refresh() }
        })
    }

    private fun refresh() {
        val store = dataSourceField.getSelectedDataSource() as? AbstractRdbmsStore ?: return
        factory.refreshDataSource(store) {
            ApplicationManager.getApplication().invokeLater {
                dataSourceField.initItems(store)
            }
        }
    }

    companion object {
        /**
         * The field itself when no Database tool is present, since there is nothing to refresh.
         */
        fun wrapToRefreshableIfNeeded(field: DataSourceField): JComponent = field.wrapToRefreshableIfNeeded()

        @JvmName("wrapFieldToRefreshableIfNeeded")
        fun DataSourceField.wrapToRefreshableIfNeeded(): JComponent =
            DasDatabaseFactory.getInstance(project)?.let { RefreshableDataSourceField(this, it) } ?: this
    }
}
