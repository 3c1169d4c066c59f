// Stand-in for the IDE host: text decoration effects.
package com.intellij.openapi.editor.markup;

public enum EffectType { LINE_UNDERSCORE, BOXED, STRIKEOUT }
