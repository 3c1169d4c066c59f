// Stand-in for the IDE host: makes JSON PSI elements.
package com.intellij.json.psi;

import com.intellij.openapi.project.Project;

public class JsonElementGenerator {
  public JsonElementGenerator(Project project) {}
}
