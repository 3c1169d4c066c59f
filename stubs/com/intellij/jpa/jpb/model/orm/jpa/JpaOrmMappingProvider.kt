// Stand-in for the IDE host: the JPA mapping of the entity model.
package com.intellij.jpa.jpb.model.orm.jpa

import com.intellij.jpa.jpb.model.backend.ed.EntityDesignHelper
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.orm.ep.OrmMappingProvider
import com.intellij.jpa.jpb.model.orm.jpa.model.CustomJpaOrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.service.JpabGeneratorManager
import com.intellij.jpa.jpb.model.util.JpaUtils
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.openapi.project.Project

object JpaOrmMappingProvider : OrmMappingProvider {
  override val framework: OrmFramework get() = JpaOrmFramework
  override val isEnabled: Boolean get() = true

  override fun isFrameworkPresent(project: Project): Boolean = JpaUtils.isJpaProject(project, null)

  override fun getTableName(ormEntity: OrmEntity): String? =
    OrmUtil.getEntityByOrmEntity(ormEntity)?.let { e -> e.table?.let { e.namingStrategy().toTableName(it) } }

  override fun getSchemaName(ormEntity: OrmEntity): String? =
    OrmUtil.getEntityByOrmEntity(ormEntity)?.let { e -> e.schema?.let { e.namingStrategy().toSchemaName(it) } }

  override fun getColumnName(ormEntityAttribute: OrmEntityAttribute, ormEntity: OrmEntity?): String? {
    val attribute = OrmUtil.getEntityAttributeByOrmEntityAttributes(ormEntityAttribute) ?: return null
    return attribute.getColumn(ormEntity?.let { OrmUtil.getEntityByOrmEntity(it) } ?: attribute.entity)
  }

  override fun getColumnAttributes(project: Project, ormEntity: OrmEntity, dbType: DbType): Collection<OrmEntityAttribute> {
    val entity = OrmUtil.getEntityByOrmEntity(ormEntity) ?: return emptyList()
    return JpabGeneratorManager.getInstance(project).getTableAttributes(entity, dbType).map { CustomJpaOrmEntityAttribute(it) }
  }

  override fun getIdAttributes(project: Project, ormEntity: OrmEntity): List<OrmEntityAttribute> =
    OrmUtil.getEntityByOrmEntity(ormEntity)?.idAttributes.orEmpty().map { CustomJpaOrmEntityAttribute(it) }

  override fun findOrmAttributeForColumn(ormEntity: OrmEntity, column: String): List<OrmEntityAttribute> {
    val entity = OrmUtil.getEntityByOrmEntity(ormEntity) ?: return emptyList()
    val project = entity.project
    for (attribute in JpabGeneratorManager.getInstance(project).getTableAttributes(entity, null)) {
      if (attribute.isEmbedded) {
        val inner = EntityDesignHelper.getInstance(project).fetchEmbeddedAttributes(attribute).entries
          .firstOrNull { DbIdentifierHelper.compareIdentifier(it.key, column) } ?: continue
        return listOf(CustomJpaOrmEntityAttribute(attribute), CustomJpaOrmEntityAttribute(inner.value.attribute))
      }
      if (entity.getColumnNames(project, attribute).any { DbIdentifierHelper.compareIdentifier(it, column) }) {
        return listOf(CustomJpaOrmEntityAttribute(attribute))
      }
    }
    return emptyList()
  }
}
