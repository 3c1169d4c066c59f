// Stand-in for the IDE host: what kind of JPA project this is.
package com.intellij.jpa.jpb.model.util;

import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.LibraryUtil;

public final class JpaUtils {
  /** Whether some entity (of the module, when one is given) is @Audited. */
  public static boolean isHibernateEnversProject(Project project, Module module) {
    return EntitySearch.getInstance(project).sources().entities().stream()
      .anyMatch(e -> (module == null || e.getModule() == module) && e.hasAnnotation("Audited"));
  }

  /** This host is not the edition with the Database tool's SQL dialects. */
  public static boolean isUltimate() { return false; }

  /** "firstName" gives "First name". */
  public static String separateByCamelCase(String name) {
    String spaced = name.replaceAll("(?<=[a-z0-9])(?=[A-Z])", " ").toLowerCase();
    return spaced.isEmpty() ? spaced : Character.toUpperCase(spaced.charAt(0)) + spaced.substring(1);
  }

  /** Whether the project (or module) has an @Entity class. */
  public static boolean isJpaProject(Project project, Module module) {
    return EntitySearch.getInstance(project).sources().entities().stream()
      .anyMatch(e -> (module == null || e.getModule() == module) && e.isPersistentEntity());
  }

  public static boolean isHibernateProject(Project project, Module module) {
    return LibraryUtil.findLibraryByClass("org.hibernate.Session", project) != null;
  }

  public static boolean isHibernate6Project(Project project, Module module) {
    return LibraryUtil.findLibraryByClass("org.hibernate.query.SelectionQuery", project) != null;
  }

  public static boolean isEclipseLinkProject(Project project) {
    return LibraryUtil.findLibraryByClass("org.eclipse.persistence.jpa.PersistenceProvider", project) != null;
  }

}
