// Stand-in for the IDE host: a splitter with a thin divider.
package com.intellij.ui;

import com.intellij.openapi.ui.Splitter;

public class OnePixelSplitter extends Splitter {
  public OnePixelSplitter(boolean vertical, String proportionKey, float defaultProportion) {
    super(vertical, defaultProportion);
    setDividerSize(3);
  }
}
