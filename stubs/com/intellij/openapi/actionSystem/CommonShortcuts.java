// Stand-in for the IDE host: common shortcut sets.
package com.intellij.openapi.actionSystem;

import javax.swing.KeyStroke;

public final class CommonShortcuts {
  public static ShortcutSet getNewForDialogs() {
    Shortcut[] shortcuts = {new Shortcut(KeyStroke.getKeyStroke("ctrl N")), new Shortcut(KeyStroke.getKeyStroke("alt INSERT"))};
    return () -> shortcuts;
  }
}
