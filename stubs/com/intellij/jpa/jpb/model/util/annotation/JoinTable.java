// Stand-in for the IDE host: a JPA @JoinTable, explicit or defaulted.
package com.intellij.jpa.jpb.model.util.annotation;

import com.intellij.jpa.jpb.model.model.ForeignKeyModel;
import com.intellij.jpa.jpb.model.model.Index;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JoinTable {
  public static final JoinTable NULL_ANNOTATION = new JoinTable(null, List.of(), List.of(), List.of(), null, null);

  private final String name;
  private final List<JoinColumn> joinColumns;
  private final List<JoinColumn> inverseJoinColumns;
  private final List<Index> indexes;
  private final ForeignKeyModel foreignKey;
  private final ForeignKeyModel inverseForeignKey;

  public JoinTable(String name, List<JoinColumn> joinColumns, List<JoinColumn> inverseJoinColumns, List<Index> indexes,
                   ForeignKeyModel foreignKey, ForeignKeyModel inverseForeignKey) {
    this.name = name;
    this.joinColumns = joinColumns;
    this.inverseJoinColumns = inverseJoinColumns;
    this.indexes = indexes;
    this.foreignKey = foreignKey;
    this.inverseForeignKey = inverseForeignKey;
  }

  public String getName() { return name; }
  public List<Index> getIndexes() { return indexes; }
  public ForeignKeyModel getForeignKey() { return foreignKey; }
  public ForeignKeyModel getInverseForeignKey() { return inverseForeignKey; }

  /** Join column name to referenced column name, in declaration order. */
  public Map<String, String> getMapJoinColumns() { return toMap(joinColumns); }

  public Map<String, String> getMapInverseJoinColumns() { return toMap(inverseJoinColumns); }

  private static Map<String, String> toMap(List<JoinColumn> columns) {
    Map<String, String> result = new LinkedHashMap<>();
    for (JoinColumn c : columns) result.put(c.getName(), c.getReferencedColumnName());
    return result;
  }
}
