// Stand-in for the IDE host: the content and source roots of a module.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import host.HostModule;
import org.jetbrains.jps.model.module.JpsModuleSourceRootType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ModuleRootManager {
  private final HostModule module;

  private ModuleRootManager(HostModule module) {
    this.module = module;
  }

  public static ModuleRootManager getInstance(Module module) {
    return new ModuleRootManager((HostModule) module);
  }

  public VirtualFile[] getContentRoots() {
    // This stub always gives exactly one content root, the host module's, unlike the IDE, where a
    // module may have no content roots or several.
    return new VirtualFile[]{module.getContentRoot()};
  }

  public List<VirtualFile> getSourceRoots(Set<? extends JpsModuleSourceRootType<?>> types) {
    List<VirtualFile> result = new ArrayList<>();
    for (Map.Entry<VirtualFile, JpsModuleSourceRootType<?>> root : module.getSourceRoots().entrySet()) {
      if (types.contains(root.getValue())) result.add(root.getKey());
    }
    return result;
  }

  public VirtualFile[] getSourceRoots(boolean includingTests) {
    List<VirtualFile> result = new ArrayList<>();
    for (Map.Entry<VirtualFile, JpsModuleSourceRootType<?>> root : module.getSourceRoots().entrySet()) {
      if (includingTests || !root.getValue().isForTests()) result.add(root.getKey());
    }
    return result.toArray(VirtualFile[]::new);
  }

  public VirtualFile[] getSourceRoots() {
    return getSourceRoots(true);
  }
}
