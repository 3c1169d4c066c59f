// Stand-in for the IDE host: UI scaling (none).
package com.intellij.ui.scale;

public final class JBUIScale {
  public static int scale(int i) {
    return i;
  }
}
