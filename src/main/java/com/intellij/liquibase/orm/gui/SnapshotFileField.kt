/*
 * Text field with a browse button for choosing a snapshot file, using an open-disk icon on the
 * button.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.icons.AllIcons
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import javax.swing.Icon
import javax.swing.JTextField

/**
 * Snapshot file selector.
 */
class SnapshotFileField(snapshotFileField: JTextField) : TextFieldWithBrowseButton(snapshotFileField) {
    override fun getDefaultIcon(): Icon = AllIcons.General.OpenDiskHover
}
