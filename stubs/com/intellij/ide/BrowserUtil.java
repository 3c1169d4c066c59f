// Stand-in for the IDE host: opens a link in the system browser.
package com.intellij.ide;

import java.awt.Desktop;
import java.net.URI;

public final class BrowserUtil {
  public static void browse(String url) {
    try {
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
        Desktop.getDesktop().browse(URI.create(url));
        return;
      }
    }
    catch (Exception ignored) {
    }
    System.err.println("Open in a browser: " + url);
  }
}
