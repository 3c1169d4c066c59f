// Stand-in for the IDE host: a project dialog whose OK commits its edits, with extra exit-code buttons.
package com.intellij.jpa.jpb.model.ui.dialog;

import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

public abstract class HDialogWrapper extends DialogWrapper {
  private static final KeyStroke CTRL_ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK);

  public final Project project;
  private boolean ctrlEnterCommitShortcut;

  protected HDialogWrapper(Project project) {
    super(project);
    this.project = project;
  }

  /** Adds a button that opens the settings page named by {@link #getConfigurableName()}, if any. */
  @Override
  protected void init() {
    super.init();
    String configurableName = getConfigurableName();
    if (configurableName == null) return;
    JButton settings = new JButton(configurableName + " Settings...");
    settings.addActionListener(e -> ShowSettingsUtil.getInstance().showSettingsDialog(project, configurableName));
    if (getContentPanel().getLayout() instanceof BorderLayout layout &&
        layout.getLayoutComponent(BorderLayout.SOUTH) instanceof JPanel buttonRow) {
      buttonRow.add(settings, BorderLayout.WEST);
    }
  }

  /** Saves the dialog's edits; runs when OK closes the dialog. */
  protected void commit() {
  }

  protected String getConfigurableName() {
    return null;
  }

  @Override
  public void doOKAction() {
    if (!getOKAction().isEnabled()) return;
    commit();
    super.doOKAction();
  }

  public int showAndGetExitCode() {
    show();
    return getExitCode();
  }

  public boolean isCtrlEnterCommitShortcut() {
    return ctrlEnterCommitShortcut;
  }

  /** Whether Ctrl+Enter presses OK from anywhere in the dialog. */
  public void setCtrlEnterCommitShortcut(boolean ctrlEnterCommitShortcut) {
    this.ctrlEnterCommitShortcut = ctrlEnterCommitShortcut;
    if (ctrlEnterCommitShortcut) {
      getRootPane().registerKeyboardAction(e -> getOKAction().actionPerformed(e), CTRL_ENTER, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }
    else {
      getRootPane().unregisterKeyboardAction(CTRL_ENTER);
    }
  }

  /** A button that closes the dialog with its own exit code, after validation if asked. */
  public static class SimpleAction extends DialogWrapperAction {
    private final HDialogWrapper dialog;
    private final int exitCode;
    private final boolean validate;

    public SimpleAction(HDialogWrapper dialog, String name, int exitCode, boolean validate) {
      dialog.super(name);
      this.dialog = dialog;
      this.exitCode = exitCode;
      this.validate = validate;
    }

    @Override
    protected void doAction(ActionEvent e) {
      ValidationInfo info = validate ? dialog.doValidate() : null;
      if (info != null) {
        dialog.setErrorText(info.message);
        return;
      }
      dialog.close(exitCode);
    }
  }
}
