// Stand-in for the IDE host: marker of toolbar action buttons.
package com.intellij.openapi.actionSystem;

public interface ActionButtonComponent {
}
