// Stand-in for the IDE host: the tables and sequences of the entity model, with the source elements that declare them.
package com.intellij.jpa.jpb.model.service

import com.intellij.jpa.jpb.model.backend.ed.EntityDesignHelper
import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch
import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.orm.jpa.model.CustomJpaOrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.util.annotation.JoinTable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

@Service(Service.Level.PROJECT)
class JpabReferenceManager(private val project: Project) {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): JpabReferenceManager = project.getService(JpabReferenceManager::class.java)
  }

  class SequenceInfo(val name: String, val entity: OrmEntity?)

  private fun entities() = EntitySearch.getInstance(project).sources().entities().filter { it.isPersistentEntity }

  /** The attributes the entity maps itself: its own and those of the mapped superclasses above it. */
  private fun attributes(entity: Entity): List<EntityAttribute> = entity.attributes + EntityDesignHelper.getMappedSuperClassAttributes(entity)

  private fun sequenceIds(): List<Pair<Entity, EntityAttribute>> = entities().flatMap { e ->
    attributes(e).filter {
      it.isId && it.sequenceOrTableGeneratorName != null &&
      (it.generatedStrategy == EntityAttribute.GeneratedStrategy.SEQUENCE || it.generatedStrategy == EntityAttribute.GeneratedStrategy.AUTO)
    }.map { e to it }
  }

  /** The physical sequence names the ids' generators name, each with its entity. */
  val sequenceNamesWithEntities: List<SequenceInfo>
    get() = sequenceIds().map { (e, a) -> SequenceInfo(e.namingStrategy().toSequenceName(a.sequenceOrTableGeneratorName), CustomJpaOrmEntity(e)) }

  fun getSequenceNames(): Collection<String> = sequenceNamesWithEntities.map { it.name }.distinct()

  fun findSequenceBySequenceName(name: String): PsiElement? =
    sequenceIds().firstOrNull { (e, a) -> DbIdentifierHelper.compareIdentifier(e.namingStrategy().toSequenceName(a.sequenceOrTableGeneratorName), name) }
      ?.second?.psiElement

  /** Physical table names: each entity's table (its class) and each join or collection table (its field). */
  val allTables: Map<String, PsiElement>
    get() {
      val result = linkedMapOf<String, PsiElement>()
      for (entity in entities()) {
        val strategy = entity.namingStrategy()
        entity.table?.let { table -> entity.psiClass?.let { result.putIfAbsent(strategy.toTableName(table), it) } }
        for (a in attributes(entity)) {
          val field = a.psiElement ?: continue
          val joinTable = a.getJoinTable(entity)
          if (joinTable !== JoinTable.NULL_ANNOTATION) result.putIfAbsent(strategy.toTableName(joinTable.name), field)
          a.getCollectionTable(entity)?.let { result.putIfAbsent(strategy.toTableName(it.name), field) }
        }
      }
      return result
    }

  fun findTableOwnerElementByTableName(name: String): PsiElement? =
    allTables.entries.firstOrNull { DbIdentifierHelper.compareIdentifier(it.key, name) }?.value
}
