/*
 * Initializes the form with its loading indicator, then refreshes the right panel's layout.
 */
package com.intellij.liquibase.orm.gui

internal suspend fun showDetailsPanel(form: InitLoadingPanel, dialog: ChangeLogPreviewDialog) {
    form.initWithLoading()
    dialog.rightPanel.revalidate()
    dialog.rightPanel.repaint()
}
