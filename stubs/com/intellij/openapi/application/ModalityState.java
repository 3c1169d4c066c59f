// Stand-in for the IDE host: which modal window a piece of UI work belongs to.
package com.intellij.openapi.application;

import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;

public final class ModalityState {
  private static final ModalityState NON_MODAL = new ModalityState("NON_MODAL");
  private static final ModalityState ANY = new ModalityState("ANY");

  private final String name;

  private ModalityState(String name) {
    this.name = name;
  }

  public static ModalityState nonModal() {
    return NON_MODAL;
  }

  public static ModalityState any() {
    return ANY;
  }

  public static ModalityState current() {
    for (Window window : Window.getWindows()) {
      // The first showing modal dialog in window order decides the state, and nested modal dialogs
      // are not stacked as they are in the IDE.
      if (window instanceof Dialog dialog && dialog.isModal() && dialog.isShowing()) return stateForComponent(dialog);
    }
    return NON_MODAL;
  }

  public static ModalityState stateForComponent(Component component) {
    Window window = component instanceof Window w ? w : SwingUtilities.getWindowAncestor(component);
    return window instanceof Dialog dialog && dialog.isModal() ? new ModalityState(dialog.getTitle()) : NON_MODAL;
  }

  @Override
  public String toString() {
    return "ModalityState:" + name;
  }
}
