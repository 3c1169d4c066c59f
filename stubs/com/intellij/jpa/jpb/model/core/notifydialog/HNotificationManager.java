// Stand-in for the IDE host: shows notifications of a group.
package com.intellij.jpa.jpb.model.core.notifydialog;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationAction;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

@Service(Service.Level.PROJECT)
public final class HNotificationManager {
  private final Project project;

  public HNotificationManager(Project project) { this.project = project; }

  public static HNotificationManager getInstance(Project project) { return project.getService(HNotificationManager.class); }

  public void showNotification(String title, String content, NotificationType type, NotificationAction[] actions, NotificationGroup group) {
    Notification notification = group != null ? group.createNotification(title == null ? "" : title, content == null ? "" : content, type)
                                              : new Notification("", title, content, type);
    for (NotificationAction action : actions) notification.addAction(action);
    notification.notify(project);
  }
}
