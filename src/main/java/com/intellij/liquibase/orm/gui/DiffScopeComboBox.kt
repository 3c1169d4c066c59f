package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The scope of the model diff. Its browse button picks the entities of the persistence unit for
 * the SelectedEntities scope.
 */
class DiffScopeComboBox(val project: Project, pu: OrmUnit?) :
    ComponentWithBrowseButton<ComboBox<DiffScope>>(ComboBox(DiffScope.entries.toTypedArray()), null) {

    private var persistenceUnit: OrmUnit? = pu

    var selectedEntities: List<OrmEntity> = emptyList()
        private set

    init {
        childComponent.selectedItem = DiffScope.AllPlaces
        addActionListener {
            val unit = persistenceUnit
            val entities = CustomEntityScopeDialog(project, unit, unit?.entities?.toList(), selectedEntities.toSet()).showAndGetResult()
            if (entities.isNotEmpty()) {
                setSearchScope(DiffScope.SelectedEntities, entities)
            }
        }
    }

    /**
     * Selects the scope; for SelectedEntities the entities' class files make up the search scope.
     */
    fun setSearchScope(scope: DiffScope, entities: List<OrmEntity>) {
        selectedEntities = entities
        DiffScope.SelectedEntities.customScopeFiles = entities.mapNotNull {
            it.classPsiPointer?.element?.containingFile?.virtualFile
        }
        childComponent.selectedItem = scope
    }

    /**
     * Entities of another unit no longer count as selected.
     */
    fun updateByPU(pu: OrmUnit) {
        applyUnit(pu, pu.entities.toSet())
    }

    suspend fun updateByPuAsync(pu: OrmUnit?) {
        // The unit's entities come from the model, so they are read in a read action.
        val unitEntities = readAction { pu?.entities?.toSet() }.orEmpty()
        withContext(Dispatchers.EDT) { applyUnit(pu, unitEntities) }
    }

    private fun applyUnit(pu: OrmUnit?, unitEntities: Set<OrmEntity>) {
        persistenceUnit = pu
        // Entities are matched by name: the model may hand out new entity objects on each read.
        val unitEntityNames = unitEntities.map { it.name }.toSet()
        if (pu == null || selectedEntities.all { it.name in unitEntityNames }) return
        val kept = selectedEntities.filter { it.name in unitEntityNames }
        val scope = childComponent.selectedItem as? DiffScope ?: DiffScope.AllPlaces
        setSearchScope(if (kept.isEmpty() && scope == DiffScope.SelectedEntities) DiffScope.AllPlaces else scope, kept)
    }
}
