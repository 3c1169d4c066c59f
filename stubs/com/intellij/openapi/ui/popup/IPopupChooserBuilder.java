// Stand-in for the IDE host: builds a popup to choose an item of a list.
package com.intellij.openapi.ui.popup;

import javax.swing.ListCellRenderer;
import java.awt.Dimension;
import java.util.function.Consumer;

public interface IPopupChooserBuilder<T> {
  IPopupChooserBuilder<T> setSelectionMode(int selectionMode);

  IPopupChooserBuilder<T> setRenderer(ListCellRenderer<? super T> renderer);

  IPopupChooserBuilder<T> setItemChosenCallback(Consumer<? super T> callback);

  IPopupChooserBuilder<T> setMinSize(Dimension minSize);

  JBPopup createPopup();
}
