// Stand-in for the IDE host: sizes, insets, borders and fonts (no UI scaling).
package com.intellij.util.ui;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import java.awt.Color;
import java.awt.Insets;

public final class JBUI {
  public static int scale(int i) {
    // Returns the value unchanged, whereas the IntelliJ JBUI multiplies it by the current UI scale
    // factor.
    return i;
  }

  public static JBDimension size(int width, int height) {
    return new JBDimension(width, height);
  }

  public static Insets emptyInsets() {
    return new Insets(0, 0, 0, 0);
  }

  public static Insets insetsTop(int top) {
    return new Insets(top, 0, 0, 0);
  }

  public static final class Borders {
    public static Border empty() {
      return BorderFactory.createEmptyBorder();
    }

    public static Border empty(int topAndBottom, int leftAndRight) {
      return empty(topAndBottom, leftAndRight, topAndBottom, leftAndRight);
    }

    /**
     * Border widths are used as given, whereas the IntelliJ borders scale them for the UI.
     */
    public static Border empty(int top, int left, int bottom, int right) {
      return BorderFactory.createEmptyBorder(top, left, bottom, right);
    }

    public static Border emptyLeft(int offset) {
      return empty(0, offset, 0, 0);
    }

    public static Border emptyBottom(int offset) {
      return empty(0, 0, offset, 0);
    }

    public static Border customLine(Color color, int top, int left, int bottom, int right) {
      return BorderFactory.createMatteBorder(top, left, bottom, right, color);
    }
  }

  public static final class Fonts {
    public static JBFont label(float size) {
      return JBFont.create(UIManager.getFont("Label.font").deriveFont(size));
    }
  }
}
