// Stand-in for the IDE host: wrapping constants of the code style settings.
package com.intellij.psi.codeStyle;

public class CommonCodeStyleSettings {
  public static final int DO_NOT_WRAP = 0;
  public static final int WRAP_AS_NEEDED = 1;
  public static final int WRAP_ON_EVERY_ITEM = 4;
}
