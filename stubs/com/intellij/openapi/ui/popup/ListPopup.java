// Stand-in for the IDE host: a popup listing choices.
package com.intellij.openapi.ui.popup;

public interface ListPopup extends JBPopup {
}
