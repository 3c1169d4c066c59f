// Stand-in for the IDE host: a directory field of a project, holding an absolute path.
package com.intellij.jpa.jpb.model.ui.component;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;

public class ProjectBrowseDirectoryField extends AbstractProjectBrowseFileField {
  public ProjectBrowseDirectoryField(Project project, Module module) {
    super(project, module, new FileChooserDescriptor(false, true, false, false, false, false));
  }

  @Override
  protected VirtualFile[] getRelativeRoots() {
    return new VirtualFile[0];
  }

  /** The content roots of the module, or of every module of the project when none is given. */
  public static VirtualFile[] guessRoots(Project project, Module module) {
    Module[] modules = module != null ? new Module[]{module} : ModuleManager.getInstance(project).getModules();
    return Arrays.stream(modules)
      .flatMap(m -> Arrays.stream(ModuleRootManager.getInstance(m).getContentRoots()))
      .toArray(VirtualFile[]::new);
  }
}
