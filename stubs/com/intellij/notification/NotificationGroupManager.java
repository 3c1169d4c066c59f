// Stand-in for the IDE host: the notification groups registered in plugin.xml.
package com.intellij.notification;

import host.PluginXml;

public final class NotificationGroupManager {
  private static final NotificationGroupManager INSTANCE = new NotificationGroupManager();

  public static NotificationGroupManager getInstance() {
    return INSTANCE;
  }

  public NotificationGroup getNotificationGroup(String groupId) {
    for (PluginXml.Extension extension : PluginXml.get().getExtensions("com.intellij.notificationGroup")) {
      // A new group each call; the platform returns the registered one.
      if (groupId.equals(extension.get("id"))) return new NotificationGroup(groupId);
    }
    throw new IllegalArgumentException("Notification group " + groupId + " is not registered");
  }
}
