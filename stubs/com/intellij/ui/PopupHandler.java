// Stand-in for the IDE host: shows a registered action group as the context menu of a component.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import host.ActionUi;

import javax.swing.JComponent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class PopupHandler {
  public static void installPopupMenu(JComponent component, String groupId, String place) {
    component.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        show(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        show(e);
      }

      private void show(MouseEvent e) {
        if (!e.isPopupTrigger() || !(ActionManager.getInstance().getAction(groupId) instanceof ActionGroup group)) return;
        ActionUi.popupMenu(group, ActionUi.dataContext(component), place, false).show(component, e.getX(), e.getY());
      }
    });
  }
}
