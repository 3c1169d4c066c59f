package com.intellij.liquibase.orm.gui

import java.awt.BorderLayout

internal fun ChangeLogPreviewDialog.addFormToRightPanel(form: InitLoadingPanel?) {
    // A null form leaves the right panel unchanged.
    form?.let { rightPanel.add(it, BorderLayout.CENTER) }
}
