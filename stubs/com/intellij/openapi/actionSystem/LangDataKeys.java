// Stand-in for the IDE host: language context data keys.
package com.intellij.openapi.actionSystem;

import com.intellij.ide.IdeView;
import com.intellij.openapi.vfs.VirtualFile;

public class LangDataKeys extends PlatformDataKeys {
  public static final DataKey<VirtualFile> VIRTUAL_FILE = CommonDataKeys.VIRTUAL_FILE;
  public static final DataKey<IdeView> IDE_VIEW = DataKey.create("IDEView");
}
