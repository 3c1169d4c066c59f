/*
 * Every property change, whatever it carries, makes the tree refresh its selected node.
 */
package com.intellij.liquibase.orm.gui

import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener

class UpdateTreeNodeListener(val tree: ChangeLogTree) : PropertyChangeListener {

  override fun propertyChange(evt: PropertyChangeEvent?) {
    tree.updateSelectedNode()
  }
}
