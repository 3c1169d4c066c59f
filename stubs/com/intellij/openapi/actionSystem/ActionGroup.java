// Stand-in for the IDE host: a group of actions.
package com.intellij.openapi.actionSystem;

public abstract class ActionGroup extends AnAction {
  private boolean myPopup;

  public abstract AnAction[] getChildren(AnActionEvent e);

  public boolean isPopup() {
    return myPopup;
  }

  public void setPopup(boolean popup) {
    myPopup = popup;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
  }
}
