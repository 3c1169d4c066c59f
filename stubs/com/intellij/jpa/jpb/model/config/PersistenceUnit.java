// Stand-in for the IDE host: the settings of a persistence unit.
package com.intellij.jpa.jpb.model.config;

public class PersistenceUnit {
  private final String name;
  private String defaultIncludeChangeLogFile;
  private String defaultSearchScope;

  public PersistenceUnit(String name) { this.name = name; }

  public String getName() { return name; }
  public String getDefaultIncludeChangeLogFile() { return defaultIncludeChangeLogFile; }
  public void setDefaultIncludeChangeLogFile(String v) { defaultIncludeChangeLogFile = v; }
  public String getDefaultSearchScope() { return defaultSearchScope; }
  public void setDefaultSearchScope(String v) { defaultSearchScope = v; }
}
