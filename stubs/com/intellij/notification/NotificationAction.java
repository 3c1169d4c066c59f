// Stand-in for the IDE host: an action offered by a notification.
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public abstract class NotificationAction extends AnAction {
  private Notification notification;

  public NotificationAction(String text) {
    super(text, null, null);
  }

  /** The host calls this with the notification the action belongs to. */
  public void perform(AnActionEvent e, Notification notification) {
    this.notification = notification;
    actionPerformed(e, notification);
  }

  @Override
  public final void actionPerformed(AnActionEvent e) {
    actionPerformed(e, notification);
  }

  public abstract void actionPerformed(AnActionEvent e, Notification notification);
}
