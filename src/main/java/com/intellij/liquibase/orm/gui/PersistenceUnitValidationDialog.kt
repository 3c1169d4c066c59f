package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.liquibase.orm.PersistenceUnitField
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JComponent

/**
 * Warns that the selected persistence unit holds no entities. OK reloads the units, so the unit is
 * read again from the project, and goes on; Cancel stops.
 */
class PersistenceUnitValidationDialog(private val field: PersistenceUnitField) : HDialogWrapper(field.project) {

    init {
        title = JpaModelBundle.message("do.u.want.to.recalculate.the.persistence.unit")
        init()
    }

    override fun createCenterPanel(): JComponent = BorderLayoutPanel(0, 8).apply {
        addToTop(JBLabel(JpaModelBundle.message("selected.persistence.unit.does.not.contain.entities")))
        field.persistenceUnit?.let { addToCenter(JBLabel(it.presentableName)) }
    }

    override fun commit() {
        field.updatePersistenceUnitItems()
    }
}
