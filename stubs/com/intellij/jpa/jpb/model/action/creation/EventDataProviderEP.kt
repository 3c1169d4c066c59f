// Stand-in for the IDE host: finds the data store an action event refers to.
package com.intellij.jpa.jpb.model.action.creation

import com.intellij.jpa.jpb.model.action.StructureKeys
import com.intellij.jpa.jpb.model.backend.ds.DataSourceLoader
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.openapi.actionSystem.AnActionEvent

class EventDataProviderEP private constructor(private val withProjectDefault: Boolean) {

    /** The store of the persistence unit in context; with the default, else the project's first store. */
    fun getRdbmsDataStore(e: AnActionEvent): AbstractRdbmsStore? {
        val project = e.project ?: return null
        e.getData(StructureKeys.ORM_UNIT)?.let { OrmUtil.getAssociatedDataStore(project, it) }?.let { return it }
        if (!withProjectDefault) return null
        return DataSourceLoader.getInstance(project).customDataStores.filterIsInstance<AbstractRdbmsStore>().firstOrNull()
    }

    /** Whether the action was invoked from the main menu rather than on a selection. */
    fun isGlobalActionPlace(e: AnActionEvent): Boolean = e.place == "MainMenu"

    companion object {
        @JvmField
        val AGGREGATOR = EventDataProviderEP(true)

        @JvmField
        val AGGREGATOR_NOT_DEFAULT = EventDataProviderEP(false)
    }
}
