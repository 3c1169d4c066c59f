// Stand-in for the IDE host: the root node of the ORM structure view.
package com.intellij.jpa.jpb.model.orm.toolwindow.logical;

import com.intellij.openapi.project.Project;

public class OrmRootLogicalModel {
  private final Project project;

  public OrmRootLogicalModel(Project project) { this.project = project; }

  public Project getProject() { return project; }

  @Override
  public String toString() { return project.getName(); }
}
