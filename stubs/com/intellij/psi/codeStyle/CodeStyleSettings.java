// Stand-in for the IDE host: code style settings, holding one custom settings object per class.
package com.intellij.psi.codeStyle;

import java.util.LinkedHashMap;
import java.util.Map;

public class CodeStyleSettings {
  private final Map<Class<?>, CustomCodeStyleSettings> custom = new LinkedHashMap<>();

  public <T extends CustomCodeStyleSettings> T getCustomSettings(Class<T> settingsClass) {
    return settingsClass.cast(custom.computeIfAbsent(settingsClass, c -> {
      try {
        return settingsClass.getConstructor(CodeStyleSettings.class).newInstance(this);
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }));
  }

  CodeStyleSettings copy() {
    CodeStyleSettings copy = new CodeStyleSettings();
    for (Map.Entry<Class<?>, CustomCodeStyleSettings> entry : custom.entrySet()) copy.custom.put(entry.getKey(), entry.getValue().copy());
    return copy;
  }
}
