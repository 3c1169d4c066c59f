// Stand-in for the IDE host: a group holding a list of actions.
package com.intellij.openapi.actionSystem;

import java.util.ArrayList;
import java.util.List;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myChildren = new ArrayList<>();

  public DefaultActionGroup() {
  }

  public void add(AnAction action) {
    if (action != null) myChildren.add(action);
  }

  public void add(int index, AnAction action) {
    myChildren.add(index, action);
  }

  public int indexOf(AnAction action) {
    return myChildren.indexOf(action);
  }

  public void addSeparator() {
    add(Separator.getInstance());
  }

  @Override
  public AnAction[] getChildren(AnActionEvent e) {
    return myChildren.toArray(new AnAction[0]);
  }
}
