/*
 * Removes selected changes from the change log without keeping them anywhere.
 */
package com.intellij.liquibase.orm.action.group

open class RemoveFromChangeLogAction : AbstractRemoveAction(false) {

  companion object {
    const val ID = "LiquibaseRemoveFromChangeLog"
  }

}
