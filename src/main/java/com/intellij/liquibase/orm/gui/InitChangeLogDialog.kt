package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.ui.component.DataSourceField
import com.intellij.jpa.jpb.model.ui.component.DbTypeField
import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.components.JBRadioButton
import javax.swing.JComponent

/**
 * The dialog of an init changelog: the whole schema of a database or of the model against an empty
 * database. The source fields are those of [InitChangeLogPanel]; [initializer] presets them from
 * the action's context once the dialog is built.
 */
class InitChangeLogDialog private constructor(
    project: Project,
    private val panel: InitChangeLogPanel,
    initializer: (InitChangeLogDialog) -> Unit,
) : HDialogWrapper(project), ChangeLogCreationInfo by panel {

    constructor(project: Project, init: (InitChangeLogDialog) -> Unit) : this(project, InitChangeLogPanel(project), init)

    val sourceDbField: DataSourceField
        get() = panel.sourceDbField

    val sourceDbTypeField: DbTypeField
        get() = panel.sourceDbTypeField

    val sourceModelBtn: JBRadioButton
        get() = panel.sourceModelBtn

    init {
        title = LiquibaseResourceBundle.message("liquibase.init.changelog")
        init()
        initializer(this)
    }

    override fun createCenterPanel(): JComponent = panel

    override fun isInit(): Boolean = true

    fun setSelectedPersistenceUnit(name: String) = panel.setSelectedPersistenceUnit(name)

    fun selectPersistenceUnitByModule(module: Module) = panel.selectPersistenceUnitByModule(module)

    fun setSearchScope(diffScope: DiffScope, selectedEntities: List<OrmEntity>) = panel.setSearchScope(diffScope, selectedEntities)

    override fun doValidate(): ValidationInfo? = panel.doValidateAll().firstOrNull() ?: super.doValidate()

    override fun commit() {
        panel.saveSettings()
    }
}
