// Stand-in for the IDE host: a JPA @ForeignKey.
package com.intellij.jpa.jpb.model.model;

public class ForeignKeyModel {
  private final String name;
  private final boolean noConstraintMode;

  public ForeignKeyModel(String name, boolean noConstraintMode) {
    this.name = name;
    this.noConstraintMode = noConstraintMode;
  }

  public String getName() { return name; }
  public Boolean getNoConstraintMode() { return noConstraintMode; }
}
