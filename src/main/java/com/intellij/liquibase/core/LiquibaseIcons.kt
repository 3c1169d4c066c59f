package com.intellij.liquibase.core

import com.intellij.util.ui.EmptyIcon
import javax.swing.Icon

/**
 * Blank placeholders of the plug-in's own icons.
 */
object LiquibaseIcons {
    @JvmField
    val Changelog: Icon = EmptyIcon.create(16, 16)

    @JvmField
    val Changeset: Icon = EmptyIcon.create(16, 16)

    @JvmField
    val Change: Icon = EmptyIcon.create(16, 16)
}
