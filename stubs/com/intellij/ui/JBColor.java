// Stand-in for the IDE host: UI colours.
package com.intellij.ui;

import java.awt.Color;

public final class JBColor {
  public static Color border() {
    return new Color(0xD1D1D1);
  }
}
