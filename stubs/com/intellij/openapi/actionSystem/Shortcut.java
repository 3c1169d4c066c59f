// Stand-in for the IDE host: a keyboard shortcut of an action.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public final class Shortcut {
  private final KeyStroke myKeyStroke;

  public Shortcut(KeyStroke keyStroke) {
    myKeyStroke = keyStroke;
  }

  public KeyStroke getKeyStroke() {
    return myKeyStroke;
  }
}
