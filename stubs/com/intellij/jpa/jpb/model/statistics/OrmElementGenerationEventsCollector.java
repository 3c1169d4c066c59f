// Stand-in for the IDE host: usage statistics of generation (records nothing).
package com.intellij.jpa.jpb.model.statistics;

import com.intellij.jpa.jpb.model.orm.model.OrmFramework;
import com.intellij.openapi.project.Project;

public final class OrmElementGenerationEventsCollector {
  public enum EntryPoint { QUICK_FIX, ACTION }
  public enum MigrationType { LIQUIBASE, FLYWAY }
  public enum DiffSourceType { DB, MODEL, SNAPSHOT, EMPTY }

  public static void logDiffGeneration(Project project, OrmFramework framework, EntryPoint entryPoint, MigrationType migrationType,
                                       DiffSourceType source, DiffSourceType target) {
  }
}
