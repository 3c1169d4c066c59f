package com.intellij.liquibase.orm.gui

internal suspend fun ChangeLogPreviewDialog.reloadRightPanel(form: InitLoadingPanel) {
    form.initWithLoading()
    // Revalidate after init so the layout takes in the form's new contents.
    rightPanel.revalidate()
    rightPanel.repaint()
}
