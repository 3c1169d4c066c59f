// Stand-in for the IDE host: turns logical JPA names into physical database names.
package com.intellij.jpa.jpb.model.liquibase.ns;

import com.intellij.jpa.jpb.model.model.DbIdentifierHelper;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Properties;

public interface PhysicalNamingStrategy {
  String STANDARD = "org.hibernate.boot.model.naming.PhysicalNamingStrategyStandardImpl";
  String SPRING = "org.springframework.boot.orm.jpa.hibernate.SpringPhysicalNamingStrategy";

  /** The strategy that spring.jpa.hibernate.naming.physical-strategy names in application.properties, else Spring's snake_case one. */
  static PhysicalNamingStrategy getInstance(Project project, Module module) {
    Path file = Path.of(project.getBasePath(), "src", "main", "resources", "application.properties");
    Properties props = new Properties();
    if (Files.isRegularFile(file)) {
      try (Reader reader = Files.newBufferedReader(file)) {
        props.load(reader);
      }
      catch (IOException ignored) {
      }
    }
    String name = props.getProperty("spring.jpa.hibernate.naming.physical-strategy", getDefaultNamingStrategy(project)).trim();
    return name.equals(STANDARD) ? PhysicalNamingStrategyStandardImpl.INSTANCE : SnakeCasePhysicalNamingStrategy.INSTANCE;
  }

  static String getDefaultNamingStrategy(Project project) { return SPRING; }

  String toTableName(String name);

  String toColumnName(String name);

  String toSequenceName(String name);

  String toSchemaName(String name);

  default boolean compareSchema(String first, String second) {
    return Objects.equals(toSchemaName(first), toSchemaName(second)) || DbIdentifierHelper.compareIdentifier(toSchemaName(first), toSchemaName(second));
  }

  default boolean compareLogicalWithPhysicalTableNames(String logical, String physical) {
    return DbIdentifierHelper.compareIdentifier(toTableName(logical), physical);
  }

  default boolean compareSequence(String logical, String physical) {
    return logical != null && DbIdentifierHelper.compareIdentifier(toSequenceName(logical), physical);
  }
}
