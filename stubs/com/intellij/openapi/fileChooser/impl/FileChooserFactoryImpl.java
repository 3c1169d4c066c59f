// Stand-in for the IDE host: the path macros a path text field expands.
package com.intellij.openapi.fileChooser.impl;

import java.util.Map;

public final class FileChooserFactoryImpl {
  public static Map<String, String> getMacroMap() {
    return Map.of("$USER_HOME$", System.getProperty("user.home"));
  }
}
