// Stand-in for the IDE host: the host's own core UI texts.
package com.intellij.ide;

import java.text.MessageFormat;
import java.util.Map;

public final class IdeCoreBundle {
  private static final Map<String, String> TEXTS = Map.of("file.chooser.files.label", "{0} files");

  public static String message(String key, Object... params) {
    return MessageFormat.format(TEXTS.getOrDefault(key, key), params);
  }
}
