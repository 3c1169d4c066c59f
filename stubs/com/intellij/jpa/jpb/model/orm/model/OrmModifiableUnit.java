// Stand-in for the IDE host: a persistence unit whose entity list can be edited.
package com.intellij.jpa.jpb.model.orm.model;

public interface OrmModifiableUnit extends OrmUnit {
}
