// Stand-in for the IDE host: where a decorator puts its toolbar.
package com.intellij.openapi.actionSystem;

public enum ActionToolbarPosition { TOP, BOTTOM, LEFT, RIGHT }
