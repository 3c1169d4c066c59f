// Stand-in for the IDE host: icons of the JPA model (blank).
package com.intellij.jpa.jpb.model;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.image.BufferedImage;

public final class JpaIcons {
  public static final Icon OtherActions = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
}
