// Stand-in for the IDE host: undo settings; this host keeps no undo history.
package com.intellij.openapi.command.undo;

import com.intellij.openapi.vfs.VirtualFile;

public final class UndoUtil {
  public static void disableUndoFor(VirtualFile file) {
  }
}
