// Stand-in for the IDE host: between ORM entities and the JPA model, and the context of actions.
package com.intellij.jpa.jpb.model.util

import com.intellij.jpa.jpb.model.JpaIcons
import com.intellij.jpa.jpb.model.backend.ds.DataSourceLoader
import com.intellij.jpa.jpb.model.config.JpbDataSourceConfig
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmUnit
import com.intellij.jpa.jpb.model.orm.jpa.model.CustomJpaOrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.jpa.model.JpaOrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import javax.swing.Icon

object OrmUtil {
  fun getEntityByOrmEntity(ormEntity: OrmEntity): Entity? = (ormEntity as? JpaOrmEntity)?.entity

  fun getEntityAttributeByOrmEntityAttributes(attribute: OrmEntityAttribute): EntityAttribute? =
    (attribute as? CustomJpaOrmEntityAttribute)?.attribute

  fun getOrmEntityFqn(ormEntity: OrmEntity): String =
    getEntityByOrmEntity(ormEntity)?.fqn ?: ormEntity.classPsiPointer?.element?.qualifiedName ?: ormEntity.name

  fun isAnyEntityInProject(project: Project): Boolean = JpaUtils.isJpaProject(project, null)

  fun hasPersistentEntity(entities: List<OrmEntity>): Boolean = entities.any { getEntityByOrmEntity(it)?.isPersistentEntity == true }

  /** JPA when the event's project has entities. */
  fun getOrmFrameworkByEvent(e: AnActionEvent): OrmFramework? = e.project?.takeIf { isAnyEntityInProject(it) }?.let { JpaOrmFramework }

  /** Icons are blank here. */
  fun getOrmFrameworkIcon(project: Project, framework: OrmFramework): Icon? = JpaIcons.OtherActions

  /** The default data store of the unit. */
  fun getAssociatedDataStore(project: Project, unit: OrmUnit): AbstractRdbmsStore? =
    JpbDataSourceConfig.getInstance(project).findDbConnectionIdByPersistenceUnitName(unit.name)
      ?.let { DataSourceLoader.getInstance(project).findDataStoreById(it) }

  fun getOrmUnitForOrmEntity(ormEntity: OrmEntity): OrmUnit? = getEntityByOrmEntity(ormEntity)?.module?.let { JpaOrmUnit(it) }
}
