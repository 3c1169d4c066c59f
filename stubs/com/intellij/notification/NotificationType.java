// Stand-in for the IDE host: kinds of notifications.
package com.intellij.notification;

public enum NotificationType { INFORMATION, WARNING, ERROR }
