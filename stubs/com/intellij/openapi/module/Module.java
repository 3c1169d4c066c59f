// Stand-in for the IDE host: a module of a project.
package com.intellij.openapi.module;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

public interface Module extends ComponentManager {
  String getName();

  Project getProject();

  GlobalSearchScope getModuleScope();

  GlobalSearchScope getModuleScope(boolean includeTests);
}
