// Stand-in for the IDE host: finds entities of the model; re-reads the sources when a Java file or application.properties changes.
package com.intellij.jpa.jpb.model.backend.ed.indexing;

import com.intellij.jpa.jpb.model.model.Entity;
import com.intellij.jpa.jpb.model.model.EntityPsi;
import com.intellij.jpa.jpb.model.model.audit.AuditEntity;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class EntitySearch {
  private final Project project;
  private long stamp;
  private long checked;
  private JpaSources sources;

  public EntitySearch(Project project) { this.project = project; }

  public static EntitySearch getInstance(Project project) { return project.getService(EntitySearch.class); }

  /** The parsed sources; the files are checked for changes at most twice a second. */
  public synchronized JpaSources sources() {
    if (sources != null && System.currentTimeMillis() - checked < 500) return sources;
    checked = System.currentTimeMillis();
    long current = Path.of(project.getBasePath(), "src", "main", "resources", "application.properties").toFile().lastModified();
    for (Module module : ProjectUtil.getModules(project)) {
      for (Path file : JpaSources.javaFiles(module)) current = current * 31 + file.hashCode() * 17L + file.toFile().lastModified();
    }
    if (sources == null || current != stamp) {
      sources = new JpaSources(project);
      stamp = current;
    }
    return sources;
  }

  /** The entities below the given class in the hierarchy: direct children only unless deep. */
  public Collection<Entity> getChildProjectEntities(String fqn, boolean deep) {
    List<Entity> result = new ArrayList<>();
    for (EntityPsi e : sources().entities()) {
      for (Entity p = e.getParent(); p != null; p = deep ? p.getParent() : null) {
        if (p.getFqn().equals(fqn)) {
          result.add(e);
          break;
        }
      }
    }
    return result;
  }

  public PsiClass findByQualifiedName(String fqn) {
    return JavaPsiFacade.getInstance(project).findClass(fqn, GlobalSearchScope.allScope(project));
  }

  /** The audited entity class whose audit table has the given name. */
  public PsiClass findByAuditTableName(String table) {
    for (EntityPsi e : sources().entities()) {
      AuditEntity audit = AuditEntity.getInstance(e);
      if (audit != null && audit.getTable().equalsIgnoreCase(table)) return e.getPsiClass();
    }
    return null;
  }
}
