// Stand-in for the IDE host: a column of an Envers audit table or of the revision entity.
package com.intellij.jpa.jpb.model.model.audit;

import com.intellij.jpa.jpb.model.model.Datatype;
import com.intellij.jpa.jpb.model.model.Entity;
import com.intellij.jpa.jpb.model.model.EntityAttribute;

public class AuditEntityAttribute extends EntityAttribute {
  private final EntityAttribute source;

  public AuditEntityAttribute(Entity entity, String name, Datatype type, boolean id, boolean mandatory, EntityAttribute source) {
    this.entity = entity;
    this.name = name;
    this.type = type;
    this.id = id;
    this.mandatory = mandatory;
    this.source = source;
    if (source != null) {
      columnName = source.getDdlManipulationColumn();
      length = source.getLength();
      precision = source.getPrecision();
      scale = source.getScale();
      mappingType = source.getMappingType();
      enumType = source.getEnumType();
      lob = source.isLob();
    }
  }

  /** The attribute of the audited entity this column copies, if any. */
  public EntityAttribute getSource() { return source; }
}
