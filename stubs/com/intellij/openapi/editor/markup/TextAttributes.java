// Stand-in for the IDE host: colours and font style of a text range.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

/**
 * Values are fixed when the object is built, while the IDE's class also has setters and a
 * constructor without arguments.
 */
public class TextAttributes {
  private final Color foregroundColor;
  private final Color backgroundColor;
  private final Color effectColor;
  private final EffectType effectType;
  private final int fontType;

  public TextAttributes(Color foregroundColor, Color backgroundColor, Color effectColor, EffectType effectType, int fontType) {
    this.foregroundColor = foregroundColor;
    this.backgroundColor = backgroundColor;
    this.effectColor = effectColor;
    this.effectType = effectType;
    this.fontType = fontType;
  }

  public Color getForegroundColor() {
    return foregroundColor;
  }

  public Color getBackgroundColor() {
    return backgroundColor;
  }

  public Color getEffectColor() {
    return effectColor;
  }

  public EffectType getEffectType() {
    return effectType;
  }

  public int getFontType() {
    return fontType;
  }
}
