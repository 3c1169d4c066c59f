// Stand-in for the IDE host: marks what may run while indexes are built.
package com.intellij.openapi.project;

public interface DumbAware {
}
