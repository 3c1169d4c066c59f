// Stand-in for the IDE host: the table of an @ElementCollection.
package com.intellij.jpa.jpb.model.model;

import com.intellij.jpa.jpb.model.util.annotation.JoinColumn;

import java.util.List;

public class CollectionTable {
  private final String name;
  private final List<JoinColumn> joinColumns;
  private final List<Index> indexes;

  public CollectionTable(String name, List<JoinColumn> joinColumns, List<Index> indexes) {
    this.name = name;
    this.joinColumns = joinColumns;
    this.indexes = indexes;
  }

  public String getName() { return name; }
  public List<JoinColumn> getJoinColumns() { return joinColumns; }
  public List<Index> getIndexes() { return indexes; }
}
