// Stand-in for the IDE host: how a framework maps entities to tables and columns (physical names).
package com.intellij.jpa.jpb.model.orm.ep

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmMappingProvider
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.openapi.project.Project

interface OrmMappingProvider {
  val framework: OrmFramework
  val isEnabled: Boolean

  fun isFrameworkPresent(project: Project): Boolean

  fun getTableName(ormEntity: OrmEntity): String?

  fun getSchemaName(ormEntity: OrmEntity): String?

  fun getColumnName(ormEntityAttribute: OrmEntityAttribute, ormEntity: OrmEntity?): String?

  fun getColumnAttributes(project: Project, ormEntity: OrmEntity, dbType: DbType): Collection<OrmEntityAttribute>

  fun getIdAttributes(project: Project, ormEntity: OrmEntity): List<OrmEntityAttribute>

  /** The path of attributes (an embedded attribute, then the attribute inside it) that maps to the column; empty when none. */
  fun findOrmAttributeForColumn(ormEntity: OrmEntity, column: String): List<OrmEntityAttribute>

  companion object {
    @JvmStatic
    fun getForFramework(framework: OrmFramework): OrmMappingProvider = listOf(JpaOrmMappingProvider).first { it.framework == framework }
  }
}
