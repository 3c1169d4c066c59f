// Stand-in for the IDE host: opens the settings window.
package com.intellij.openapi.options;

import com.intellij.openapi.project.Project;
import host.SettingsDialog;

public class ShowSettingsUtil {
  private static final ShowSettingsUtil INSTANCE = new ShowSettingsUtil();

  public static ShowSettingsUtil getInstance() {
    return INSTANCE;
  }

  /** Shows the settings pages with the one whose name or id is {@code nameToSelect} selected. */
  public void showSettingsDialog(Project project, String nameToSelect) {
    SettingsDialog.show(project, nameToSelect);
  }
}
