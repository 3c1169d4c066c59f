// Stand-in for the IDE host: status colours.
package com.intellij.jpa.jpb.model.ui.util;

import java.awt.Color;

public final class HColor {
  public static final Color GREEN = new Color(0x499C54);
  public static final Color YELLOW = new Color(0xC9A000);
  public static final Color RED = new Color(0xC75450);

  private HColor() {
  }
}
