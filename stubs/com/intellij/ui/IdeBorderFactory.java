// Stand-in for the IDE host: titled borders.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import java.awt.Insets;

public final class IdeBorderFactory {
  /**
   * hasIndent is ignored here; the IDE uses it to indent the content under the title.
   */
  public static TitledBorder createTitledBorder(String title, boolean hasIndent, Insets insets) {
    Border outer = BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
    return BorderFactory.createTitledBorder(BorderFactory.createCompoundBorder(outer, BorderFactory.createMatteBorder(1, 0, 0, 0, JBColor.border())), title);
  }
}
