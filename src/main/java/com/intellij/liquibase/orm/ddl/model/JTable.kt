package com.intellij.liquibase.orm.ddl.model

import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.openapi.project.Project

/**
 * A table named as the entity model names it; the physical naming is applied when it becomes a
 * Liquibase object.
 */
class JTable(val name: String, val catalog: String?, val schema: String?) {
    companion object {
        @JvmStatic
        fun create(project: Project, entity: Entity): JTable =
            JTable(entity.table ?: entity.className, entity.catalog,
                   PhysicalNamingStrategy.getInstance(project, null).toSchemaName(entity.schema))
    }
}
