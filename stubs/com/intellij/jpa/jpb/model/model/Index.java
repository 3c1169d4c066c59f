// Stand-in for the IDE host: a JPA @Index or @UniqueConstraint.
package com.intellij.jpa.jpb.model.model;

import com.intellij.jpa.jpb.model.orm.jpa.model.JpaOrmEntity;
import com.intellij.jpa.jpb.model.orm.model.OrmEntity;

import java.util.List;
import java.util.Locale;

public class Index {
  private final String name;
  private final List<String> attributes;
  private final boolean unique;

  public Index(String name, List<String> attributes, boolean unique) {
    this.name = name;
    this.attributes = attributes;
    this.unique = unique;
  }

  public String getName() { return name; }
  /** The column names. */
  public List<String> getAttributes() { return attributes; }
  public boolean isUnique() { return unique; }

  /** The name, or else one made of the table and column names. */
  public String getNameNN(String tableName) {
    if (name != null) return name;
    return ((unique ? "UC_" : "IDX_") + DbIdentifierHelper.trimEscapeQuotes(tableName, true) + "_"
            + String.join("_", attributes.stream().map(a -> DbIdentifierHelper.trimEscapeQuotes(a, true)).toList())).toUpperCase(Locale.ROOT);
  }

  public String getNameNN(Entity entity) { return getNameNN(entity.getClearValidTable()); }

  public String getNameNN(OrmEntity entity) {
    return entity instanceof JpaOrmEntity jpa ? getNameNN(jpa.getEntity()) : getNameNN(entity.getName());
  }
}
