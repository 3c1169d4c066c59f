// Stand-in for the IDE host: the project's code style, which a block may replace for its run.
package com.intellij.application.options;

import com.intellij.openapi.project.Project;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CodeStyle {
  private static final Map<Project, CodeStyleSettings> SETTINGS = new ConcurrentHashMap<>();
  private static final Map<Project, CodeStyleSettings> LOCAL = new ConcurrentHashMap<>();

  public static CodeStyleSettings getSettings(Project project) {
    CodeStyleSettings local = LOCAL.get(project);
    // Unlike the IDE, which returns a project's configured code style, this stub gives fresh
    // default settings.
    return local != null ? local : SETTINGS.computeIfAbsent(project, p -> new CodeStyleSettings());
  }

  public static void runWithLocalSettings(Project project, CodeStyleSettings settings, Runnable runnable) {
    CodeStyleSettings previous = LOCAL.put(project, settings);
    try {
      runnable.run();
    }
    finally {
      if (previous == null) LOCAL.remove(project);
      else LOCAL.put(project, previous);
    }
  }
}
