// Stand-in for the IDE host: a link-styled label that opens a popup below itself.
package com.intellij.ui.components;

import com.intellij.openapi.ui.popup.JBPopup;

import javax.swing.JLabel;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Function;

/**
 * A plain JLabel here, with no focus or keyboard opening, unlike the IDE's button-based link.
 */
public class DropDownLink<T> extends JLabel {
  public DropDownLink(T item, Function<? super DropDownLink<T>, ? extends JBPopup> popupBuilder) {
    setText(item + " \u25BE");
    setForeground(new Color(0x2470B3));
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        popupBuilder.apply(DropDownLink.this).showUnderneathOf(DropDownLink.this);
      }
    });
  }
}
