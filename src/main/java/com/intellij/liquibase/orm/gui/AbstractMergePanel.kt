/*
 * Base for panels that merge a pair of opposing changes shown in the preview tree. Subclasses
 * supply the caption, say whether they handle a create change, and update the XML for a chosen
 * node. They do this with the helpers here. replaceDropTag swaps a drop tag's XML for new text and
 * re-wraps the node. removeNode takes a node out and also removes its parent when that parent is
 * left empty. showUnnecessaryDialog lets the user pick dependent changes to remove the same way.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.icons.AllIcons
import com.intellij.jpa.jpb.model.ui.HorizontalLayoutPanel
import com.intellij.jpa.jpb.model.ui.VerticalLayoutPanel
import com.intellij.liquibase.orm.config.LiquibaseChange
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.util.Computable
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.components.JBLabel
import com.intellij.util.ui.tree.TreeUtil
import java.awt.Component
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.MutableTreeNode

abstract class AbstractMergePanel(val dialog: ChangeLogPreviewDialog, val targetNode: DefaultMutableTreeNode) :
    VerticalLayoutPanel() {


    val tree = dialog.tree

    abstract fun getDropDownCaption(): String
    abstract fun isCreateChange(): Boolean
    abstract fun updateXmlTag(selectedNode: DefaultMutableTreeNode)

    protected fun replaceDropTag(addNode: DefaultMutableTreeNode, dropTag: XmlTag, newTagSource: String) {
        val project = dialog.project
        val xmlElementFactory = XmlElementFactory.getInstance(project)
        val newTag = xmlElementFactory.createTagFromText(newTagSource)
        // The XML can only be changed inside a write command. The tag returned by replace is the
        // one now in the file, so that tag, not newTag, is wrapped in the node's model.
        val replacedNewTag = WriteCommandAction.runWriteCommandAction(
            project,
            Computable { dropTag.replace(newTag) as XmlTag })
        addNode.setUserObject(changeModelCreator.create(replacedNewTag))
    }

    /**
     * Replaceable so a subclass or caller can give new models a danger level other than the
     * default SAFE.
     */
    var changeModelCreator: ChangeModelCreator = object : ChangeModelCreator() {}

    abstract class ChangeModelCreator {
        open fun create(xmlTag: XmlTag): ChangeModel {
            return ChangeModel(xmlTag, LiquibaseChange.DangerLevel.SAFE)
        }
    }

    protected fun removeDropAndSelectAdd(dropNode: DefaultMutableTreeNode, addNode: DefaultMutableTreeNode) {
        removeNode(dropNode)

        tree.setSelectionPath(null)
        TreeUtil.selectNode(tree, addNode)
    }

    protected fun removeNode(dropNode: DefaultMutableTreeNode) {
        val parentNode = dropNode.getParent()
        tree.myTreeModel.removeNodeFromParent(dropNode)
        // Only one level is pruned: a changeset whose last change is removed disappears, but an
        // emptied grandparent stays.
        if (parentNode is MutableTreeNode && parentNode.getChildCount() == 0) {
            tree.myTreeModel.removeNodeFromParent(parentNode)
        }
    }

    protected fun addMergeComponent(mergeComponent: Component) {
        val panel = HorizontalLayoutPanel(6)
        val label = JBLabel()
        label.setIcon(AllIcons.Actions.IntentionBulb)
        panel.add(label)
        panel.add(mergeComponent)
        add(panel)
    }

    protected fun showUnnecessaryDialog(dependsChanges: List<DefaultMutableTreeNode>) {
        // An empty list opens no dialog.
        if (dependsChanges.isEmpty()) {
            return
        }
        val chooseChangeNodesDialog = ChooseUnnecessaryChangesDialog(dialog.project, dependsChanges)
        // Nodes are removed only if the user confirms the dialog, and each goes through
        // removeNode, so changesets it empties vanish too.
        if (chooseChangeNodesDialog.showAndGet()) {
            for (node in chooseChangeNodesDialog.getUnnecessaryChangeNodes()) {
                removeNode(node)
            }
        }
    }
}
