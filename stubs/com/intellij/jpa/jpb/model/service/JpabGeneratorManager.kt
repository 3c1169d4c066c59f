// Stand-in for the IDE host: the tables and columns the entity model maps to.
package com.intellij.jpa.jpb.model.service

import com.intellij.jpa.jpb.model.backend.ed.EntityDesignHelper
import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.model.BaseEntity
import com.intellij.jpa.jpb.model.model.CollectionTableAttribute
import com.intellij.jpa.jpb.model.model.Datatype
import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.model.JoinTableAttribute
import com.intellij.jpa.jpb.model.model.MapDatatype
import com.intellij.jpa.jpb.model.model.audit.AuditEntity
import com.intellij.jpa.jpb.model.orm.jpa.model.CustomJpaOrmEntityAttribute
import com.intellij.jpa.jpb.model.reference.PossiblyPkTableEntityAttribute
import com.intellij.jpa.jpb.model.reference.TableAttributesInfo
import com.intellij.jpa.jpb.model.util.annotation.JoinTable
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project

@Service(Service.Level.PROJECT)
class JpabGeneratorManager(private val project: Project) {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): JpabGeneratorManager = project.getService(JpabGeneratorManager::class.java)

    /** The columns of an element collection table: the key to the owner, the map key, and the element's column(s). */
    @JvmStatic
    fun getCollectionTableAttributes(tableAttribute: CollectionTableAttribute, project: Project): List<EntityAttribute> {
      val owner = tableAttribute.entity
      val attribute = tableAttribute.attribute
      val table = attribute.getCollectionTable(owner) ?: return emptyList()
      val result = mutableListOf<EntityAttribute>()
      table.joinColumns.mapTo(result) { PossiblyPkTableEntityAttribute(owner, it.name, idType(owner, it.referencedColumnName), true) }
      val type = attribute.type
      attribute.mapKeyColumn?.let { result += PossiblyPkTableEntityAttribute(owner, it.name, (type as MapDatatype).keyType, true) }
      val element = if (type is MapDatatype) type.valueType else type
      if (element is Entity && element.isEmbeddable) {
        EntityDesignHelper.getInstance(project).fetchEmbeddedAttributes(attribute).forEach { (column, store) ->
          result += PossiblyPkTableEntityAttribute(owner, column, store.attribute.type, store.attribute.isMandatory)
        }
      } else {
        result += PossiblyPkTableEntityAttribute(owner, attribute.getColumn(owner), element, false)
      }
      return result
    }

    private fun idType(entity: Entity, column: String?): Datatype? {
      val ids = entity.idAttributes
      return (ids.firstOrNull { DbIdentifierHelper.compareIdentifier(it.getColumn(entity), column) } ?: ids.firstOrNull())?.type
    }

    private fun hasColumns(a: EntityAttribute): Boolean =
      !a.isTransient && a.mappingType != EntityAttribute.MappingType.ELEMENT_COLLECTION &&
      (a.cardinality == null || (a.cardinality in setOf(EntityAttribute.Cardinality.MANY_TO_ONE, EntityAttribute.Cardinality.ONE_TO_ONE) &&
                                 a.joinColumns.isNotEmpty()))
  }

  private fun entities(): Collection<EntityPsi> = EntitySearch.getInstance(project).sources().entities()

  private fun physicalTable(entity: Entity, name: String?): String? = name?.let { entity.namingStrategy().toTableName(it) }

  /** The persistent subclasses (at any depth) that share the table of a SINGLE_TABLE entity. */
  fun getChildEntitiesHierarchyWithSingleTableStrategy(entity: Entity): List<Entity> =
    if (entity.inheritanceType != Entity.InheritanceType.SINGLE_TABLE) emptyList()
    else EntitySearch.getInstance(project).getChildProjectEntities(entity.fqn, true).filter { it.isPersistentEntity }

  /** The attributes with a column in the entity's table. */
  fun getTableAttributes(entity: Entity, dbType: DbType?): List<EntityAttribute> {
    if (entity is AuditEntity || entity is BaseEntity) return entity.attributes
    val parent = EntityDesignHelper.getPersistentParent(entity)
    val inheritance = entity.inheritanceType
    if (parent != null && inheritance == Entity.InheritanceType.SINGLE_TABLE) {
      var root: Entity = parent
      while (EntityDesignHelper.getPersistentParent(root) != null) root = EntityDesignHelper.getPersistentParent(root)!!
      return getTableAttributes(root, dbType)
    }
    val result = mutableListOf<EntityAttribute>()
    if (parent != null && inheritance == Entity.InheritanceType.JOINED) result += entity.idAttributes
    result += EntityDesignHelper.getAttributesUseFromTablePerClass(entity)
    result += EntityDesignHelper.getMappedSuperClassAttributes(entity)
    if (parent == null && inheritance == Entity.InheritanceType.SINGLE_TABLE) {
      for (child in getChildEntitiesHierarchyWithSingleTableStrategy(entity)) {
        result += child.attributes
        result += EntityDesignHelper.getMappedSuperClassAttributes(child).filter { it !in result }
      }
    }
    return result.filter { hasColumns(it) }.distinct()
  }

  fun findAttributeByColumnName(entity: Entity?, attributes: Collection<EntityAttribute>, column: String): EntityAttribute? =
    attributes.firstOrNull { a ->
      a.compareColumn(column) || (entity ?: a.entity).getColumnNames(project, a).any { DbIdentifierHelper.compareIdentifier(it, column) }
    }

  /** The attributes the entity maps itself: its own and those of the mapped superclasses above it. */
  private fun ownAttributes(entity: Entity): List<EntityAttribute> = entity.attributes + EntityDesignHelper.getMappedSuperClassAttributes(entity)

  fun findJoinTableAttribute(table: String, entityFqns: List<String>, withInverse: Boolean): JoinTableAttribute? {
    for (entity in entities().filter { it.fqn in entityFqns }) {
      for (a in ownAttributes(entity)) {
        val joinTable = a.getJoinTable(entity)
        if (joinTable !== JoinTable.NULL_ANNOTATION && DbIdentifierHelper.compareIdentifier(physicalTable(entity, joinTable.name), table)) {
          return JoinTableAttribute(entity, a, joinTable.name)
        }
      }
    }
    return null
  }

  fun findCollectionTableAttribute(table: String, entities: List<Entity?>): CollectionTableAttribute? {
    for (entity in entities.filterNotNull()) {
      for (a in ownAttributes(entity)) {
        val collectionTable = a.getCollectionTable(entity) ?: continue
        if (DbIdentifierHelper.compareIdentifier(physicalTable(entity, collectionTable.name), table)) {
          return CollectionTableAttribute(entity, a, collectionTable.name)
        }
      }
    }
    return null
  }

  /** The columns of a join table: the keys to the owner, then the keys to the target. */
  fun getJoinTableAttributes(joinTableAttribute: JoinTableAttribute): List<EntityAttribute> {
    val owner = joinTableAttribute.entity
    val target = joinTableAttribute.attribute.type as? Entity ?: return emptyList()
    val joinTable = joinTableAttribute.attribute.getJoinTable(owner)
    return joinTable.mapJoinColumns.map { (column, ref) -> PossiblyPkTableEntityAttribute(owner, column, idType(owner, ref), true) } +
           joinTable.mapInverseJoinColumns.map { (column, ref) -> PossiblyPkTableEntityAttribute(owner, column, idType(target, ref), true) }
  }

  fun getJoinOrCollectionTableAttributes(table: String, withInverse: Boolean): List<EntityAttribute> {
    val all = entities().toList()
    findJoinTableAttribute(table, all.map { it.fqn }, withInverse)?.let { return getJoinTableAttributes(it) }
    findCollectionTableAttribute(table, all)?.let { return getCollectionTableAttributes(it, project) }
    return emptyList()
  }

  /** The columns of a join or collection table of the given entities; the table belongs to no entity, so the info names none. */
  fun getJoinOrCollectionTableAttributesInfo(table: String, entities: List<Entity?>, withInverse: Boolean): TableAttributesInfo? {
    val attributes = findJoinTableAttribute(table, entities.mapNotNull { it?.fqn }, withInverse)?.let { getJoinTableAttributes(it) }
                     ?: findCollectionTableAttribute(table, entities)?.let { getCollectionTableAttributes(it, project) }
                     ?: return null
    return TableAttributesInfo(null, attributes.map { CustomJpaOrmEntityAttribute(it) })
  }

  /** @DiscriminatorColumn's name on the root entity, else DTYPE; as a physical name. */
  fun getDiscriminatorColumnName(entity: Entity): String {
    var root = entity
    while (EntityDesignHelper.getPersistentParent(root) != null) root = EntityDesignHelper.getPersistentParent(root)!!
    val name = (root as? EntityPsi)?.annotationValue("DiscriminatorColumn", "name") ?: "DTYPE"
    return root.namingStrategy().toColumnName(name)
  }

  /**
   * Whether the entity's table needs a discriminator column: the root of a SINGLE_TABLE hierarchy (or of a JOINED one with
   * @DiscriminatorColumn) that has persistent subclasses, when none of the given attributes maps to that column already.
   */
  fun discriminatorToCreate(entity: Entity, attributes: List<*>): Boolean {
    if (EntityDesignHelper.getPersistentParent(entity) != null || !EntityDesignHelper.existPersistentChild(entity, project)) return false
    val column = getDiscriminatorColumnName(entity)
    val wanted = entity.inheritanceType == Entity.InheritanceType.SINGLE_TABLE ||
                 (entity.inheritanceType == Entity.InheritanceType.JOINED && (entity as? EntityPsi)?.hasAnnotation("DiscriminatorColumn") == true)
    return wanted && attributes.filterIsInstance<EntityAttribute>().none { it.compareColumn(column) }
  }
}
