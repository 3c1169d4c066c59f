// Stand-in for the IDE host: Spring's physical naming (camelCase and dots become snake_case, lower case; quoted names stay).
package com.intellij.jpa.jpb.model.liquibase.ns;

public class SnakeCasePhysicalNamingStrategy implements PhysicalNamingStrategy {
  public static final SnakeCasePhysicalNamingStrategy INSTANCE = new SnakeCasePhysicalNamingStrategy();

  @Override
  public String toTableName(String name) { return apply(name); }

  @Override
  public String toColumnName(String name) { return apply(name); }

  @Override
  public String toSequenceName(String name) { return apply(name); }

  @Override
  public String toSchemaName(String name) { return apply(name); }

  private static String apply(String name) {
    if (name == null || name.isEmpty() || name.startsWith("`") || name.startsWith("\"") || name.startsWith("[")) return name;
    StringBuilder sb = new StringBuilder(name.replace('.', '_'));
    for (int i = 1; i < sb.length() - 1; i++) {
      if (Character.isLowerCase(sb.charAt(i - 1)) && Character.isUpperCase(sb.charAt(i)) && Character.isLowerCase(sb.charAt(i + 1))) {
        sb.insert(i++, '_');
      }
    }
    return sb.toString().toLowerCase();
  }
}
