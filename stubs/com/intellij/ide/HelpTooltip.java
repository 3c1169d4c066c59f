// Stand-in for the IDE host: help tooltips; this host shows none, so there is nothing to hide while a popup is open.
package com.intellij.ide;

import com.intellij.openapi.ui.popup.JBPopup;

import java.awt.Component;

public final class HelpTooltip {
  public static void setMasterPopup(Component owner, JBPopup master) {
  }
}
