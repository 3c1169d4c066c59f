// Stand-in for the IDE host: a source of a modification count.
package com.intellij.openapi.util;

public interface ModificationTracker {
  long getModificationCount();
}
