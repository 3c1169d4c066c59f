/*
 * Places a non-null details form in the centre of the dialog's right panel; a null form changes
 * nothing.
 */
package com.intellij.liquibase.orm.gui

import java.awt.BorderLayout

internal fun fillRightPanel(form: InitLoadingPanel?, dialog: ChangeLogPreviewDialog) {
    form?.let { dialog.rightPanel.add(it, BorderLayout.CENTER) }
}
