// Stand-in for the IDE host: an icon made of layers painted over each other, each with a horizontal shift.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class LayeredIcon implements Icon {
  private final Icon[] myIcons;
  private final int[] myShifts;

  public LayeredIcon(int layerCount) {
    myIcons = new Icon[layerCount];
    myShifts = new int[layerCount];
  }

  public static LayeredIcon create(Icon backgroundIcon, Icon foregroundIcon) {
    LayeredIcon icon = new LayeredIcon(2);
    icon.setIcon(backgroundIcon, 0);
    icon.setIcon(foregroundIcon, 1);
    return icon;
  }

  public void setIcon(Icon icon, int layer) {
    setIcon(icon, layer, 0);
  }

  public void setIcon(Icon icon, int layer, int hShift) {
    myIcons[layer] = icon;
    myShifts[layer] = hShift;
  }

  @Override
  public void paintIcon(Component c, Graphics g, int x, int y) {
    for (int i = 0; i < myIcons.length; i++) {
      if (myIcons[i] != null) myIcons[i].paintIcon(c, g, x + myShifts[i], y);
    }
  }

  /**
   * A negative shift paints the layer left of x and is not counted in this width; IntelliJ's
   * LayeredIcon instead widens the icon and moves every layer right.
   */
  @Override
  public int getIconWidth() {
    int width = 0;
    for (int i = 0; i < myIcons.length; i++) {
      if (myIcons[i] != null) width = Math.max(width, myShifts[i] + myIcons[i].getIconWidth());
    }
    return width;
  }

  @Override
  public int getIconHeight() {
    int height = 0;
    for (Icon icon : myIcons) {
      if (icon != null) height = Math.max(height, icon.getIconHeight());
    }
    return height;
  }
}
