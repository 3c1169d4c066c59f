/*
 * Base for panels that show one change node, with a helper that picks the merge panel for a
 * change's tag name.
 */
package com.intellij.liquibase.orm.gui

import java.awt.BorderLayout
import java.awt.Component
import javax.swing.tree.DefaultMutableTreeNode

abstract class AbstractChangePanel(val dialog: ChangeLogPreviewDialog, val changeNode: DefaultMutableTreeNode) :
    InitLoadingPanel(BorderLayout(), dialog.disposable) {

    protected fun createAntagonistChangePanel(tagName: String): Component? {
        val mergePanel: Component?
        val tree = dialog.tree
        // A merge panel is offered only when the tree reports intentions for this node. The
        // addColumn and dropColumn panels are kept only if they have popup nodes. Any other tag
        // name gives null.
        if (tree.isNodeContainsIntentions(changeNode, tagName)) {
            mergePanel = when (tagName) {
                "createTable" -> MergeCreateTablePanel(dialog, changeNode)
                "createSequence" -> MergeCreateSequencePanel(dialog, changeNode)
                "addColumn" -> MergeAddColumnPanel(dialog, changeNode).takeIf { it.hasPopupNodes() }
                "dropTable" -> MergeDropTablePanel(dialog, changeNode)
                "dropColumn" -> MergeDropColumnPanel(dialog, changeNode).takeIf { it.hasPopupNodes() }
                "dropSequence" -> MergeDropSequencePanel(dialog, changeNode)
                else -> null
            }
        } else {
            mergePanel = null
        }

        return mergePanel
    }
}
