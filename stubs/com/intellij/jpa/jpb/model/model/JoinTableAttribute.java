// Stand-in for the IDE host: an entity attribute stored in a table of its own.
package com.intellij.jpa.jpb.model.model;

public class JoinTableAttribute {
  private final Entity entity;
  private final EntityAttribute attribute;
  private final String tableName;

  public JoinTableAttribute(Entity entity, EntityAttribute attribute, String tableName) {
    this.entity = entity;
    this.attribute = attribute;
    this.tableName = tableName;
  }

  public Entity getEntity() { return entity; }
  public EntityAttribute getAttribute() { return attribute; }
  public String getTableName() { return tableName; }
}
