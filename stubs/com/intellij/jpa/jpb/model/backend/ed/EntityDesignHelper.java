// Stand-in for the IDE host: inheritance and embedding questions about entities of the model.
package com.intellij.jpa.jpb.model.backend.ed;

import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch;
import com.intellij.jpa.jpb.model.model.AttributeOverride;
import com.intellij.jpa.jpb.model.model.Entity;
import com.intellij.jpa.jpb.model.model.EntityAttribute;
import com.intellij.jpa.jpb.model.model.EntityAttributePsi;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Service(Service.Level.PROJECT)
public final class EntityDesignHelper {
  public EntityDesignHelper(Project project) {}

  public static EntityDesignHelper getInstance(Project project) { return project.getService(EntityDesignHelper.class); }

  public static boolean existPersistentChild(Entity entity, Project project) {
    return EntitySearch.getInstance(project).getChildProjectEntities(entity.getFqn(), true).stream().anyMatch(Entity::isPersistentEntity);
  }

  public static Entity.InheritanceType getInheritanceType(Entity entity) { return entity.getInheritanceType(); }

  public static Entity getPersistentParent(Entity entity) {
    Entity parent = entity.getParent();
    while (parent != null && !parent.isPersistentEntity()) parent = parent.getParent();
    return parent;
  }

  /** The entity's own attributes, plus those of its persistent ancestors under TABLE_PER_CLASS (a new list). */
  public static List<EntityAttribute> getAttributesUseFromTablePerClass(Entity entity) {
    List<EntityAttribute> result = new ArrayList<>(entity.getAttributes());
    if (entity.getInheritanceType() == Entity.InheritanceType.TABLE_PER_CLASS) {
      for (Entity p = getPersistentParent(entity); p != null; p = getPersistentParent(p)) {
        p.getAttributes().stream().map(entity::inherited).forEach(result::add);
        getMappedSuperClassAttributes(p).stream().map(entity::inherited).forEach(result::add);
      }
    }
    return result;
  }

  /** The attributes of the mapped superclasses above the entity (up to its persistent parent). */
  public static Collection<EntityAttribute> getMappedSuperClassAttributes(Entity entity) {
    List<EntityAttribute> result = new ArrayList<>();
    for (Entity p = entity.getParent(); p != null && !p.isPersistentEntity(); p = p.getParent()) {
      if (p.isMappedSuperclass()) p.getAttributes().stream().map(entity::inherited).forEach(result::add);
    }
    return result;
  }

  /** The basic attributes inside an embedded attribute, by their physical column (with the attribute's overrides applied). */
  public Map<String, AttributeOverrideStore> fetchEmbeddedAttributes(EntityAttribute attribute) {
    Map<String, AttributeOverrideStore> result = new LinkedHashMap<>();
    if (!(attribute.getType() instanceof Entity embeddable)) return result;
    Map<String, AttributeOverride> overrides = attribute instanceof EntityAttributePsi psi ? psi.getAttributeOverrides() : Map.of();
    for (EntityAttribute inner : embeddable.getAttributes()) {
      if (inner.isTransient()) continue;
      if (inner.isEmbedded()) {
        result.putAll(fetchEmbeddedAttributes(inner));
        continue;
      }
      AttributeOverride override = overrides.get(inner.getName());
      String column = override != null && override.getColumn() != null
                      ? attribute.getEntity().namingStrategy().toColumnName(override.getColumn()) : inner.getColumn(embeddable);
      result.put(column, new AttributeOverrideStore(inner, override));
    }
    return result;
  }

  public static class AttributeOverrideStore {
    private final EntityAttribute attribute;
    private final AttributeOverride override;

    public AttributeOverrideStore(EntityAttribute attribute, AttributeOverride override) {
      this.attribute = attribute;
      this.override = override;
    }

    public EntityAttribute getAttribute() { return attribute; }
    public AttributeOverride getOverride() { return override; }
  }
}
