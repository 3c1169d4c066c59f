/*
 * Removes selected changes and moves them under the tree's ignored node.
 */
package com.intellij.liquibase.orm.action.group

class RemoveAndIgnoreAction : AbstractRemoveAction(true) {

  companion object {
    const val ID = "LiquibaseRemoveAndIgnore"
  }

}
