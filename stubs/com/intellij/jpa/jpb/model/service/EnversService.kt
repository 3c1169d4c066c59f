// Stand-in for the IDE host: the Envers side of the model (audit entities, revision entity, settings in force).
package com.intellij.jpa.jpb.model.service

import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch
import com.intellij.jpa.jpb.model.config.HibernateEnversConfig
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.model.audit.AuditEntity
import com.intellij.jpa.jpb.model.model.audit.EnversProperties
import com.intellij.jpa.jpb.model.orm.jpa.model.CustomJpaOrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class EnversService(private val project: Project) {
  companion object {
    fun getInstance(project: Project): EnversService = project.getService(EnversService::class.java)
  }

  /** The project's @RevisionEntity class, else Envers' default REVINFO entity. */
  val revisionEntity: Entity
    get() = EntitySearch.getInstance(project).sources().entities().firstOrNull { it.hasAnnotation("RevisionEntity") }
            ?: AuditEntity.defaultRevisionEntity(project)

  @get:JvmName("actualEnversPropertiesValue")
  val actualEnversProperties: EnversProperties
    get() = getActualEnversProperties()

  fun getActualEnversProperties(): EnversProperties = HibernateEnversConfig.getInstance(project).actualEnversProperties

  val springEnversProperties: EnversProperties
    get() = HibernateEnversConfig.getInstance(project).springEnversProperties

  /** The audit entities of the @Audited ones among the given entities, and the revision entity they refer to unless given. */
  fun getAuditOrmEntities(entities: List<OrmEntity>): List<OrmEntity> {
    val audits = entities.mapNotNull { (OrmUtil.getEntityByOrmEntity(it) as? EntityPsi)?.let { e -> AuditEntity.getInstance(e) }?.let { a -> CustomJpaOrmEntity(a) } }
    val revision = revisionEntity
    if (audits.isEmpty() || entities.any { OrmUtil.getEntityByOrmEntity(it)?.fqn == revision.fqn }) return audits
    return audits + CustomJpaOrmEntity(revision)
  }
}
