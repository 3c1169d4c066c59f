// Stand-in for the IDE host: a font.
package com.intellij.util.ui;

import java.awt.Font;

public class JBFont extends Font {
  private JBFont(Font font) {
    super(font);
  }

  public static JBFont create(Font font) {
    return new JBFont(font);
  }

  public JBFont asBold() {
    return new JBFont(deriveFont(BOLD));
  }
}
