// Stand-in for the IDE host: an open project (a folder on disk).
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;

public interface Project extends ComponentManager {
  String getName();

  String getBasePath();
}
