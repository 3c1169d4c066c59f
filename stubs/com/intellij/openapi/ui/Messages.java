// Stand-in for the IDE host: message and question dialogs (JOptionPane).
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import java.awt.Component;
import java.awt.KeyboardFocusManager;

public final class Messages {
  public static final int YES = 0;
  public static final int OK = 0;
  public static final int NO = 1;

  public static Icon getQuestionIcon() {
    return UIManager.getIcon("OptionPane.questionIcon");
  }

  /**
   * The project argument is ignored and the focused window becomes the parent, where the IDE
   * places the dialog over the project's frame.
   */
  public static void showInfoMessage(Project project, String message, String title) {
    JOptionPane.showMessageDialog(activeWindow(), message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  public static void showWarningDialog(Project project, String message, String title) {
    JOptionPane.showMessageDialog(activeWindow(), message, title, JOptionPane.WARNING_MESSAGE);
  }

  public static int showYesNoDialog(String message, String title, Icon icon) {
    return showYesNoDialog(activeWindow(), message, title, icon);
  }

  public static int showYesNoDialog(Component parent, String message, String title, Icon icon) {
    int answer = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
    return answer == JOptionPane.YES_OPTION ? YES : NO;
  }

  private static Component activeWindow() {
    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
  }
}
