// Stand-in for the IDE host: a group of notifications, registered in plugin.xml.
package com.intellij.notification;

public final class NotificationGroup {
  private final String id;

  NotificationGroup(String id) {
    this.id = id;
  }

  public Notification createNotification(String title, String content, NotificationType type) {
    return new Notification(id, title, content, type);
  }
}
