// Stand-in for the IDE host: index state; this host has no indexes, so it is never dumb.
package com.intellij.openapi.project;

public final class DumbService {
  public static boolean isDumb(Project project) {
    return false;
  }
}
