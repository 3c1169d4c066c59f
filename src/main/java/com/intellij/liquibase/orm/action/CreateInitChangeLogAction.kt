/*
 * Specializes the diff action for an initial changelog, swapping in its own title and an
 * InitChangeLogDialog whose setup block preselects the persistence unit, source database and scope
 * from the action event. The unit is chosen first because the data store lookup reads it back from
 * the dialog.
 */
package com.intellij.liquibase.orm.action

import com.intellij.jpa.jpb.model.action.StructureKeys
import com.intellij.jpa.jpb.model.action.creation.EventDataProviderEP
import com.intellij.jpa.jpb.model.action.getActionOrmEntities
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.jpa.jpb.model.util.module
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.extension.OrmDiffModelProvider
import com.intellij.liquibase.orm.gui.ChangeLogCreationInfo
import com.intellij.liquibase.orm.gui.DiffScope
import com.intellij.liquibase.orm.gui.InitChangeLogDialog
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.project.Project

class CreateInitChangeLogAction : CreateDiffChangeLogAction() {

  companion object {
    const val ID = "CreateInitLiquibaseChangeLog"
  }


  override fun getDiffDialogTitle(e: AnActionEvent?): String = LiquibaseResourceBundle.message("liquibase.init.changelog")

  override fun createDiffChangeLogDialog(project: Project, e: AnActionEvent): ChangeLogCreationInfo {
    // The unit comes from the ORM_UNIT data, or, when that is absent, from the module of the
    // event's PSI element.
    return InitChangeLogDialog(project) { initChangeLogDialog ->
      e.getData(StructureKeys.ORM_UNIT)?.let {
        initChangeLogDialog.setSelectedPersistenceUnit(it.name)
      } ?: e.getData(CommonDataKeys.PSI_ELEMENT)?.module()?.let {
        initChangeLogDialog.selectPersistenceUnitByModule(it)
      }
      // The selected unit's associated data store wins; the RDBMS store from the event data
      // providers is the fallback, which is also used when no unit is selected.
      val dataStore = initChangeLogDialog.getPersistenceUnit()?.let {
        OrmUtil.getAssociatedDataStore(project, it)
      } ?: EventDataProviderEP.AGGREGATOR.getRdbmsDataStore(e)
      dataStore?.let {
        initChangeLogDialog.sourceDbField.selectByDataSourceId(it.id)
        // The type field gets the main type of the store's database type, not the exact type.
        initChangeLogDialog.sourceDbTypeField.selectedItem = DbType.getMainType(it.dbProperties.type)
      }
      val entities = getActionOrmEntities(e, OrmDiffModelProvider.getSupportedFrameworks(project))
      if (entities.isNotEmpty()) {
        initChangeLogDialog.setSearchScope(DiffScope.SelectedEntities, entities)
        // Clicking the model source button makes the selected-entity scope apply to a model diff.
        initChangeLogDialog.sourceModelBtn.doClick()
      }
    }
  }
}
