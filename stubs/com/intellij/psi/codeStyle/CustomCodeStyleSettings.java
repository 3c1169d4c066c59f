// Stand-in for the IDE host: settings of one language inside the code style settings.
package com.intellij.psi.codeStyle;

public abstract class CustomCodeStyleSettings implements Cloneable {
  protected CustomCodeStyleSettings(CodeStyleSettings container) {
  }

  CustomCodeStyleSettings copy() {
    try {
      return (CustomCodeStyleSettings) clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
