// Stand-in for the IDE host: fitting cell text into a table column.
package com.intellij.jpa.jpb.model.ui.ptable;

import javax.swing.JTable;
import java.awt.Font;
import java.awt.FontMetrics;

public final class PTableRenderUtils {
  private static final String ELLIPSIS = "...";
  private static final int PADDING = 6;

  private PTableRenderUtils() {
  }

  /** The text cut at the end with an ellipsis so that it fits the column's width in the font (the table's if null). */
  public static String getAbbreviatedText(JTable table, int column, String text, Font font) {
    FontMetrics metrics = table.getFontMetrics(font != null ? font : table.getFont());
    int width = table.getColumnModel().getColumn(column).getWidth() - PADDING;
    if (metrics.stringWidth(text) <= width) return text;
    int end = text.length();
    while (end > 0 && metrics.stringWidth(text.substring(0, end) + ELLIPSIS) > width) end--;
    return text.substring(0, end) + ELLIPSIS;
  }
}
