// Stand-in for the IDE host: when an action's update runs.
package com.intellij.openapi.actionSystem;

public enum ActionUpdateThread { BGT, EDT }
