/*
 * Shows notifications in the Liquibase common notification group through the project's
 * HNotificationManager. The short overload forwards to the full one with no title. Every call
 * therefore ends in a single showNotification call, with the group looked up by its id.
 */
package com.intellij.liquibase.orm.util

import com.intellij.jpa.jpb.model.core.notifydialog.HNotificationManager
import com.intellij.notification.NotificationAction
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts

fun showDiffGenerationGroupNotification(project: Project,
                                        @NlsContexts.NotificationContent description: String?,
                                        notificationType: NotificationType = NotificationType.INFORMATION) {
  // Passing null as the caption selects the full overload, and the actions keep their default
  // empty array.
  showDiffGenerationGroupNotification(project, null, description, notificationType)
}

fun showDiffGenerationGroupNotification(project: Project,
                                        @NlsContexts.NotificationTitle caption: String?,
                                        @NlsContexts.NotificationContent description: String?,
                                        notificationType: NotificationType = NotificationType.INFORMATION,
                                        actions: Array<NotificationAction> = emptyArray()) {
  // The group is fetched by id on each call, and a null caption or description is handed on
  // unchanged.
  HNotificationManager.getInstance(project)
    .showNotification(caption,
                      description,
                      notificationType,
                      actions,
                      NotificationGroupManager.getInstance().getNotificationGroup("com.intellij.liquibase.common.notifications"))
}
