// Stand-in for the IDE host: kinds of balloon messages.
package com.intellij.openapi.ui;

import java.awt.Color;

public final class MessageType {
  public static final MessageType WARNING = new MessageType(new Color(0xF9F3D9));

  private final Color myPopupBackground;

  private MessageType(Color popupBackground) {
    myPopupBackground = popupBackground;
  }

  public Color getPopupBackground() {
    return myPopupBackground;
  }
}
