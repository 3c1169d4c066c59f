// Stand-in for the IDE host: a popup window.
package com.intellij.openapi.ui.popup;

import com.intellij.ui.awt.RelativePoint;

import java.awt.Component;

public interface JBPopup {
  void showUnderneathOf(Component component);

  void showInCenterOf(Component component);

  void show(RelativePoint point);

  void cancel();

  boolean isVisible();
}
