// Stand-in for the IDE host: a JPA entity, mapped superclass or embeddable of the model.
package com.intellij.jpa.jpb.model.model;

import com.intellij.jpa.jpb.model.backend.ed.EntityDesignHelper;
import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch;
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Entity implements Datatype {
  public enum InheritanceType { SINGLE_TABLE, JOINED, TABLE_PER_CLASS }

  protected Project project;
  protected Module module;
  protected String fqn;
  protected String name;
  protected String table;
  protected String schema;
  protected String catalog;
  protected String discriminator;
  protected boolean persistent;
  protected boolean mappedSuperclass;
  protected boolean embeddable;
  protected InheritanceType declaredInheritance;
  protected List<Index> indexes = List.of();
  protected Map<String, AttributeOverride> attributeOverrides = Map.of();
  protected List<EntityAttribute> attributes;

  @Override
  public String getFqn() { return fqn; }

  @Override
  public String getClassName() { return fqn.substring(fqn.lastIndexOf('.') + 1); }

  public String getName() { return name; }
  public String getTable() { return table; }
  public String getClearValidTable() { return DbIdentifierHelper.convertToClearValidIdentifier(getTable()); }
  public String getSchema() { return schema; }
  public String getCatalog() { return catalog; }
  public String getDiscriminator() { return discriminator; }
  public boolean isPersistentEntity() { return persistent; }
  public boolean isMappedSuperclass() { return mappedSuperclass; }
  public boolean isEmbeddable() { return embeddable; }
  public List<Index> getIndexes() { return indexes; }
  public Module getModule() { return module; }
  public Project getProject() { return project; }

  /** The superclass when it is an entity or mapped superclass of the model. */
  public Entity getParent() { return null; }

  /** The strategy declared on the root entity of the hierarchy (SINGLE_TABLE when none). */
  public InheritanceType getInheritanceType() {
    InheritanceType result = InheritanceType.SINGLE_TABLE;
    for (Entity e = this; e != null; e = e.getParent()) {
      if (e.declaredInheritance != null) result = e.declaredInheritance;
    }
    return result;
  }

  /** The attributes the class declares itself. */
  public List<EntityAttribute> getAttributes() { return attributes; }

  /** The attribute as this class sees it (an inherited one may see a type variable bound here). */
  public EntityAttribute inherited(EntityAttribute attribute) { return attribute; }

  /** The id attributes, declared here or inherited. */
  public List<EntityAttribute> getIdAttributes() {
    for (Entity e = this; e != null; e = e.getParent()) {
      List<EntityAttribute> ids = e.getAttributes().stream().filter(EntityAttribute::isId).map(this::inherited).toList();
      if (!ids.isEmpty()) return ids;
    }
    return List.of();
  }

  public EntityAttribute getIdAttributeOrNull() {
    List<EntityAttribute> ids = getIdAttributes();
    return ids.isEmpty() ? null : ids.get(0);
  }

  public EntityAttribute getIdAttribute() { return getIdAttributes().get(0); }

  /** The physical column names of the attribute in this entity's table. */
  public List<String> getColumnNames(Project project, EntityAttribute attribute) {
    if (attribute.isEmbedded()) return new ArrayList<>(EntityDesignHelper.getInstance(project).fetchEmbeddedAttributes(attribute).keySet());
    if (!attribute.getJoinColumns().isEmpty()) return new ArrayList<>(attribute.getJoinColumns().keySet());
    AttributeOverride override = getAttributeOverrideEx(attribute.getName());
    if (override != null && override.getColumn() != null) return List.of(namingStrategy().toColumnName(override.getColumn()));
    return List.of(attribute.getColumn(this));
  }

  /** The @AttributeOverride of the attribute on this class or a superclass. */
  public AttributeOverride getAttributeOverrideEx(String attributeName) {
    for (Entity e = this; e != null; e = e.getParent()) {
      AttributeOverride o = e.attributeOverrides.get(attributeName);
      if (o != null) return o;
    }
    return null;
  }

  /** The project's naming strategy (read with the sources). */
  public PhysicalNamingStrategy namingStrategy() { return EntitySearch.getInstance(project).sources().getNamingStrategy(); }

  @Override
  public String toString() { return fqn; }
}
