// Stand-in for the IDE host: the settings of the project's persistence units (kept for the run).
package com.intellij.jpa.jpb.model.config;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;

import java.util.ArrayList;
import java.util.List;

@Service(Service.Level.PROJECT)
public final class PersistenceUnitConfig {
  private final Project project;
  private final List<PersistenceUnit> units = new ArrayList<>();

  public PersistenceUnitConfig(Project project) { this.project = project; }

  public static PersistenceUnitConfig getInstance(Project project) { return project.getService(PersistenceUnitConfig.class); }

  public List<PersistenceUnit> getPersistenceUnits() { return units; }

  /** The settings of the unit; a unit of the project (one per module) gets empty settings on first request. */
  public PersistenceUnit findByName(String name) {
    for (PersistenceUnit unit : units) {
      if (unit.getName().equals(name)) return unit;
    }
    for (Module module : ProjectUtil.getModules(project)) {
      if (module.getName().equals(name)) {
        PersistenceUnit unit = new PersistenceUnit(name);
        units.add(unit);
        return unit;
      }
    }
    return null;
  }
}
