// Stand-in for the IDE host: makes persistence unit settings.
package com.intellij.jpa.jpb.model.backend.persistenceunit;

import com.intellij.jpa.jpb.model.config.PersistenceUnit;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

@Service(Service.Level.PROJECT)
public final class PersistenceUnitLoader {
  public PersistenceUnitLoader(Project project) {}

  public static PersistenceUnitLoader getInstance(Project project) { return project.getService(PersistenceUnitLoader.class); }

  public PersistenceUnit getDefaultPersistenceUnit() { return new PersistenceUnit("Default"); }
}
