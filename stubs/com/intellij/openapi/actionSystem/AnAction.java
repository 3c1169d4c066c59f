// Stand-in for the IDE host: a user action with a presentation.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.DumbAware;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.function.Supplier;

public abstract class AnAction {
  private final Presentation myTemplatePresentation = new Presentation();
  private ShortcutSet myShortcutSet;

  public AnAction() {
  }

  public AnAction(String text, String description, Icon icon) {
    myTemplatePresentation.setText(text);
    myTemplatePresentation.setDescription(description);
    myTemplatePresentation.setIcon(icon);
  }

  public AnAction(Supplier<String> text, Icon icon) {
    // The text supplier is read once here, while the IDE keeps the supplier so the text can change
    // later.
    this(text.get(), null, icon);
  }

  public abstract void actionPerformed(AnActionEvent e);

  public void update(AnActionEvent e) {
  }

  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.EDT;
  }

  public boolean isDumbAware() {
    return this instanceof DumbAware;
  }

  public final Presentation getTemplatePresentation() {
    return myTemplatePresentation;
  }

  public ShortcutSet getShortcutSet() {
    return myShortcutSet;
  }

  public void registerCustomShortcutSet(ShortcutSet shortcutSet, JComponent component) {
    myShortcutSet = shortcutSet;
    if (component != null) {
      host.ActionUi.registerShortcuts(this, component, "keyboard shortcut");
    }
  }

  @Override
  public String toString() {
    return String.valueOf(myTemplatePresentation.getText());
  }
}
