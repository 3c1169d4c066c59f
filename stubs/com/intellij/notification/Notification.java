// Stand-in for the IDE host: a notification; shown in the host window and printed to stderr.
package com.intellij.notification;

import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class Notification {
  private static final List<BiConsumer<Project, Notification>> LISTENERS = new CopyOnWriteArrayList<>();

  private String title;
  private final String content;
  private final NotificationType type;
  private final List<NotificationAction> actions = new ArrayList<>();
  private boolean expired;

  /**
   * The group id is dropped, unlike the platform's Notification, which keeps it for getGroupId.
   */
  public Notification(String groupId, String title, String content, NotificationType type) {
    this.title = title;
    this.content = content;
    this.type = type;
  }

  /** The host window registers here to show notifications. */
  public static void addListener(BiConsumer<Project, Notification> listener) {
    LISTENERS.add(listener);
  }

  public String getTitle() {
    return title;
  }

  public Notification setTitle(String title) {
    this.title = title;
    return this;
  }

  public String getContent() {
    return content;
  }

  public NotificationType getType() {
    return type;
  }

  public List<NotificationAction> getActions() {
    return actions;
  }

  public Notification addAction(NotificationAction action) {
    actions.add(action);
    return this;
  }

  public void notify(Project project) {
    System.err.println("[" + type + "] " + (title == null || title.isEmpty() ? "" : title + ": ") + content);
    for (BiConsumer<Project, Notification> listener : LISTENERS) listener.accept(project, this);
  }

  public boolean isExpired() {
    return expired;
  }

  /**
   * Only sets the flag; the platform also hides the notification's balloon.
   */
  public void expire() {
    expired = true;
  }
}
