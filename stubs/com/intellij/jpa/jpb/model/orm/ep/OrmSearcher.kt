// Stand-in for the IDE host: finds the entities of a framework.
package com.intellij.jpa.jpb.model.orm.ep

import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.jpa.model.CustomJpaOrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.openapi.project.Project

interface OrmSearcher {
  val framework: OrmFramework

  fun findAllEntities(project: Project): List<OrmEntity>

  companion object {
    @JvmStatic
    fun getForFramework(framework: OrmFramework): OrmSearcher = listOf(JpaOrmSearcher).first { it.framework == framework }
  }
}

/** The @Entity classes of the project. */
object JpaOrmSearcher : OrmSearcher {
  override val framework: OrmFramework get() = JpaOrmFramework

  override fun findAllEntities(project: Project): List<OrmEntity> =
    EntitySearch.getInstance(project).sources().entities().filter { it.isPersistentEntity }.map { CustomJpaOrmEntity(it) }
}
