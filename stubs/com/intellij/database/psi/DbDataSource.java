// Stand-in for the IDE host: a Database tool data source of a project.
package com.intellij.database.psi;

import com.intellij.database.dataSource.LocalDataSource;
import com.intellij.openapi.project.Project;

/**
 * A fixed-value class here; the IDE's DbDataSource is an interface.
 */
public final class DbDataSource {
  private final Project project;
  private final String id;
  private final LocalDataSource dataSource;

  public DbDataSource(Project project, String id, LocalDataSource dataSource) {
    this.project = project;
    this.id = id;
    this.dataSource = dataSource;
  }

  public String getId() { return id; }
  public String getName() { return dataSource.getName(); }
  public Project getProject() { return project; }
  public LocalDataSource getDataSource() { return dataSource; }
}
