// Stand-in for the IDE host: the attributes that make the columns of one table.
package com.intellij.jpa.jpb.model.reference;

import com.intellij.jpa.jpb.model.orm.model.OrmEntity;
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute;

import java.util.Collection;

public class TableAttributesInfo {
  private final OrmEntity ormEntity;
  private final Collection<OrmEntityAttribute> ormAttributes;

  public TableAttributesInfo(OrmEntity ormEntity, Collection<OrmEntityAttribute> ormAttributes) {
    this.ormEntity = ormEntity;
    this.ormAttributes = ormAttributes;
  }

  public OrmEntity getOrmEntity() { return ormEntity; }
  public Collection<OrmEntityAttribute> getOrmAttributes() { return ormAttributes; }
}
