// Stand-in for the IDE host: help topics (documentation addresses).
package com.intellij.jpa.jpb.model.help;

public final class JpaHelpConstants {
  public static final class PluginDoc {
    public static final String dbPreviewWindow = "https://docs.liquibase.com/concepts/changelogs/home.html";
    public static final String generalDifferentialScriptsGenerationFlow = "https://docs.liquibase.com/commands/inspection/diff-changelog.html";
    public static final String liquibaseUpdate = "https://docs.liquibase.com/commands/update/update.html";
    public static final String customTypeMappings = "https://docs.liquibase.com/change-types/column.html";
    public static final String liquibaseSettings = "https://docs.liquibase.com/concepts/changelogs/home.html";
    public static final String changelogTemplates = "https://docs.liquibase.com/concepts/changelogs/xml-format.html";
  }

  public static final class Jboss {
    public static final String hibernateEnvers = "https://docs.jboss.org/hibernate/orm/current/userguide/html_single/Hibernate_User_Guide.html#envers";
  }
}
