package com.intellij.liquibase.orm.action.item

import com.intellij.liquibase.orm.action.CreateInitChangeLogAction

/**
 * Generates the init changes (the whole schema) into a changelog.
 */
class InitChangesItem : DiffChangesItem() {
    override val actionId: String = CreateInitChangeLogAction.ID
}
