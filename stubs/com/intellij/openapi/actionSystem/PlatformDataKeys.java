// Stand-in for the IDE host: platform context data keys.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.module.Module;

public class PlatformDataKeys extends CommonDataKeys {
  public static final DataKey<Module> MODULE = DataKey.create("module");
}
