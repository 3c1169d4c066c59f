// Stand-in for the IDE host: project roots; as a tracker it counts root changes (none in this host).
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;

public final class ProjectRootManager implements ModificationTracker {
  private static final ProjectRootManager INSTANCE = new ProjectRootManager();

  public static ProjectRootManager getInstance(Project project) {
    return INSTANCE;
  }

  @Override
  public long getModificationCount() {
    return 0;
  }
}
