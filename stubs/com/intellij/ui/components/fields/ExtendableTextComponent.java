// Stand-in for the IDE host: a text component with clickable icons inside.
package com.intellij.ui.components.fields;

import javax.swing.Icon;

public interface ExtendableTextComponent {
  void addExtension(Extension extension);

  /** A clickable icon inside a text field. */
  interface Extension {
    Icon getIcon(boolean hovered);

    String getTooltip();

    Runnable getActionOnClick();

    static Extension create(Icon icon, String tooltip, Runnable action) {
      return new Extension() {
        @Override
        public Icon getIcon(boolean hovered) {
          return icon;
        }

        @Override
        public String getTooltip() {
          return tooltip;
        }

        @Override
        public Runnable getActionOnClick() {
          return action;
        }
      };
    }
  }
}
