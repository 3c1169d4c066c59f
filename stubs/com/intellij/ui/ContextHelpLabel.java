// Stand-in for the IDE host: a help mark whose tooltip explains a field; with a link, a click runs it.
package com.intellij.ui;

import com.intellij.ui.components.JBLabel;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class ContextHelpLabel extends JBLabel {
  private ContextHelpLabel(String tooltip) {
    super("?");
    setToolTipText(tooltip);
  }

  public static ContextHelpLabel create(String description) {
    return new ContextHelpLabel("<html>" + description + "</html>");
  }

  public static ContextHelpLabel createWithLink(String title, String description, String linkText, Runnable linkAction) {
    ContextHelpLabel label = new ContextHelpLabel("<html>" + (title != null ? "<b>" + title + "</b><br>" : "") + description + "<br><u>" + linkText + "</u></html>");
    label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    label.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        linkAction.run();
      }
    });
    return label;
  }
}
