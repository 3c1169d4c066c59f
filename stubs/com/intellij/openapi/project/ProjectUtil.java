// Stand-in for the IDE host: project helpers.
package com.intellij.openapi.project;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

public final class ProjectUtil {
  public static VirtualFile guessProjectDir(Project project) {
    return LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
  }

  public static Module[] getModules(Project project) {
    return ModuleManager.getInstance(project).getModules();
  }
}
