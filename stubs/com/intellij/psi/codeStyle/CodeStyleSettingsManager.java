// Stand-in for the IDE host: copies code style settings.
package com.intellij.psi.codeStyle;

public final class CodeStyleSettingsManager {
  private static final CodeStyleSettingsManager INSTANCE = new CodeStyleSettingsManager();

  public static CodeStyleSettingsManager getInstance() {
    return INSTANCE;
  }

  public CodeStyleSettings cloneSettings(CodeStyleSettings settings) {
    return settings.copy();
  }
}
