// Stand-in for the IDE host: UI colours.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Color;

public final class UIUtil {
  public static Color getContextHelpForeground() {
    return UIManager.getColor("Label.disabledForeground");
  }
}
