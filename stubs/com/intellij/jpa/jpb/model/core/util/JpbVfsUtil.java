// Stand-in for the IDE host: source roots of the project's modules.
package com.intellij.jpa.jpb.model.core.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public final class JpbVfsUtil {
  public static List<VirtualFile> getProjectSourceRoots(Project project, Set<? extends JpsModuleSourceRootType<?>> types) {
    List<VirtualFile> result = new ArrayList<>();
    for (Module module : ProjectUtil.getModules(project)) result.addAll(getModuleSourceRoots(module, types));
    return result;
  }

  public static Collection<VirtualFile> getModuleSourceRoots(Module module, Set<? extends JpsModuleSourceRootType<?>> types) {
    return ModuleRootManager.getInstance(module).getSourceRoots(types);
  }
}
