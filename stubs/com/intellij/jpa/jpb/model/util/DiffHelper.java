// Stand-in for the IDE host: whether Liquibase can be used in the project.
package com.intellij.jpa.jpb.model.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.LibraryUtil;

public final class DiffHelper {
  public static boolean hasLiquibaseLibrary(Project project) {
    return LibraryUtil.findLibraryByClass("liquibase.Liquibase", project) != null;
  }

  public static boolean hasLiquibaseLibrary(Module module) { return hasLiquibaseLibrary(module.getProject()); }

  public static boolean isLiquibaseSupported(Project project) { return hasLiquibaseLibrary(project); }

  public static boolean isLiquibaseSupported(Module module) { return hasLiquibaseLibrary(module); }
}
