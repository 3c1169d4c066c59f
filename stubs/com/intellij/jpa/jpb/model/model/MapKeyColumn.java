// Stand-in for the IDE host: the key column of a Map collection table.
package com.intellij.jpa.jpb.model.model;

public class MapKeyColumn {
  private final String name;

  public MapKeyColumn(String name) { this.name = name; }

  public String getName() { return name; }
}
