// Stand-in for the IDE host: a JPA @AttributeOverride.
package com.intellij.jpa.jpb.model.model;

public class AttributeOverride {
  private final String name;
  private final String column;
  private final boolean nullable;

  public AttributeOverride(String name, String column, boolean nullable) {
    this.name = name;
    this.column = column;
    this.nullable = nullable;
  }

  public String getName() { return name; }
  public String getColumn() { return column; }
  public boolean isNullable() { return nullable; }
}
