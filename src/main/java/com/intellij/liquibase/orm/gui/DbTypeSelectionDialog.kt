/*
 * A dialog asking the user to choose a database type, reusing the shared base dialog and supplying
 * only its localized title and description.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsContexts

class DbTypeSelectionDialog(project: Project) : AbstractDbTypeSelectionDialog(project) {
    init {
        setTitle(LiquibaseResourceBundle.message("db.type.selection"))
        init()
    }

    @NlsContexts.Label
    override fun descriptionText(): String = LiquibaseResourceBundle.message("db.type.selection.descr")
}
