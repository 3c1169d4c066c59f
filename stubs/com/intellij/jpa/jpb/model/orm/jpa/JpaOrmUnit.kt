// Stand-in for the IDE host: the persistence unit of a module, named after it, holding its @Entity classes.
package com.intellij.jpa.jpb.model.orm.jpa

import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch
import com.intellij.jpa.jpb.model.orm.jpa.model.CustomJpaOrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.openapi.module.Module

class JpaOrmUnit(private val unitModule: Module) : OrmUnit {
  override fun getName(): String = unitModule.name

  override fun getModule(): Module = unitModule

  override fun getEntities(): Collection<OrmEntity> =
    EntitySearch.getInstance(unitModule.project).sources().entities(unitModule).filter { it.isPersistentEntity }.map { CustomJpaOrmEntity(it) }

  override fun getOrmFramework(): OrmFramework = JpaOrmFramework

  override fun getPresentableName(): String = unitModule.name

  override fun equals(other: Any?): Boolean = other is JpaOrmUnit && other.unitModule == unitModule

  override fun hashCode(): Int = unitModule.hashCode()

  override fun toString(): String = unitModule.name
}
