// Stand-in for the IDE host: named UI colours.
package com.intellij.util.ui;

import javax.swing.UIManager;
import java.awt.Color;

public final class NamedColorUtil {
  public static Color getInactiveTextColor() {
    return UIManager.getColor("Label.disabledForeground");
  }
}
