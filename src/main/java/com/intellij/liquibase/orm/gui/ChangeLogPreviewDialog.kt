package com.intellij.liquibase.orm.gui

/**
 * A single instance shared by every caller that takes the default settings.
 */
val defaultPreviewDialogSettings: PreviewDialogSettings = PreviewDialogSettings()
