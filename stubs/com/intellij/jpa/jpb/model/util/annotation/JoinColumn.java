// Stand-in for the IDE host: a JPA @JoinColumn (physical names).
package com.intellij.jpa.jpb.model.util.annotation;

public class JoinColumn {
  private final String name;
  private final String referencedColumnName;

  public JoinColumn(String name, String referencedColumnName) {
    this.name = name;
    this.referencedColumnName = referencedColumnName;
  }

  public String getName() { return name; }
  public String getReferencedColumnName() { return referencedColumnName; }
}
