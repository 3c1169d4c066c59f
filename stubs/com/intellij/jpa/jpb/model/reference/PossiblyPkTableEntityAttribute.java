// Stand-in for the IDE host: a column of a join or collection table, which may belong to its primary key.
package com.intellij.jpa.jpb.model.reference;

import com.intellij.jpa.jpb.model.model.Datatype;
import com.intellij.jpa.jpb.model.model.Entity;
import com.intellij.jpa.jpb.model.model.EntityAttribute;

public class PossiblyPkTableEntityAttribute extends EntityAttribute {
  public PossiblyPkTableEntityAttribute(Entity owner, String column, Datatype type, boolean mandatory) {
    this.entity = owner;
    this.name = column;
    this.columnName = column;
    this.type = type;
    this.mandatory = mandatory;
  }
}
