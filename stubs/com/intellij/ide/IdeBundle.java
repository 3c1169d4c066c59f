// Stand-in for the IDE host: the host's own UI texts.
package com.intellij.ide;

import java.text.MessageFormat;
import java.util.Map;

public final class IdeBundle {
  private static final Map<String, String> TEXTS = Map.of(
    "action.expand.all", "Expand All",
    "action.collapse.all", "Collapse All");

  public static String message(String key, Object... params) {
    return MessageFormat.format(TEXTS.getOrDefault(key, key), params);
  }
}
