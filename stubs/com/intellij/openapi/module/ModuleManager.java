// Stand-in for the IDE host: the modules of a project.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import host.HostProject;

public final class ModuleManager {
  private final Module[] modules;

  private ModuleManager(Module[] modules) {
    this.modules = modules;
  }

  public static ModuleManager getInstance(Project project) {
    return new ModuleManager(new Module[]{((HostProject) project).getModule()});
  }

  public Module[] getModules() {
    return modules.clone();
  }
}
