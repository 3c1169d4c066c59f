// Stand-in for the IDE host: the naming strategy that keeps logical names as they are.
package com.intellij.jpa.jpb.model.liquibase.ns;

public class PhysicalNamingStrategyStandardImpl implements PhysicalNamingStrategy {
  public static final PhysicalNamingStrategyStandardImpl INSTANCE = new PhysicalNamingStrategyStandardImpl();

  @Override
  public String toTableName(String name) { return name; }

  @Override
  public String toColumnName(String name) { return name; }

  @Override
  public String toSequenceName(String name) { return name; }

  @Override
  public String toSchemaName(String name) { return name; }
}
