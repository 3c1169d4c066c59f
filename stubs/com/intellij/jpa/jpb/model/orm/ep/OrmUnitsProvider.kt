// Stand-in for the IDE host: the persistence units of a framework.
package com.intellij.jpa.jpb.model.orm.ep

import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmUnit
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil

interface OrmUnitsProvider {
  val framework: OrmFramework

  fun getUnits(project: Project): List<OrmUnit>

  fun getUnits(module: Module): List<OrmUnit>?

  companion object {
    @JvmStatic
    fun getForFramework(framework: OrmFramework): OrmUnitsProvider = listOf(JpaOrmUnitsProvider).first { it.framework == framework }
  }
}

/** One unit per module. */
object JpaOrmUnitsProvider : OrmUnitsProvider {
  override val framework: OrmFramework get() = JpaOrmFramework

  override fun getUnits(project: Project): List<OrmUnit> = ProjectUtil.getModules(project).map { JpaOrmUnit(it) }

  override fun getUnits(module: Module): List<OrmUnit> = listOf(JpaOrmUnit(module))
}
