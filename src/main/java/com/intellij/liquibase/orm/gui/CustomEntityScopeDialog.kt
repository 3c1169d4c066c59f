/*
 * A modal dialog lists a persistence unit's entities as checkboxes under one hidden-style root,
 * sorted by name, with toolbar actions to check or uncheck everything. Entities are identified by
 * fully qualified class name, and a parents map built once from the entity list links each name to
 * its parent's name. Checking a node walks that map upward to check its ancestors, and unchecking
 * walks downward to uncheck its descendants. The starting selection is applied in the init block
 * before the base init() runs. The dialog refuses an empty selection, and showAndGetResult returns
 * the checked entities on OK or the incoming selection on cancel.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.icons.AllIcons
import com.intellij.ide.TypePresentationService
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.jpa.jpb.model.ui.util.selectAllChildNodes
import com.intellij.jpa.jpb.model.ui.util.selectedNodes
import com.intellij.jpa.jpb.model.ui.util.unselectAllChildNodes
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.ui.CheckboxTree
import com.intellij.ui.CheckedTreeNode
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.TreeUIHelper
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JTree
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath

class CustomEntityScopeDialog(
    project: Project,
    val persistenceUnit: OrmUnit?,
    puEntities: List<OrmEntity>?,
    val selectedEntities: Set<OrmEntity>
) : HDialogWrapper(project) {

    private val entityTree = EntityCheckBoxTree()
    /**
     * Maps each entity name to its parent's name, or to null for a hierarchy root; for example,
     * Cat extending Animal gives "a.Cat" to "a.Animal". An entity whose class does not resolve is
     * keyed by its simple name instead.
     */
    private val parents: Map<String, String?> = puEntities?.associate { entity ->
        (fqn(entity) ?: entity.name) to entity.parent?.let { fqn(it) }
    } ?: emptyMap()

    init {
        title = JpaModelBundle.message("select.entities")
        puEntities?.sortedBy { it.name }?.forEach { entityTree.rootNode.add(CheckedTreeNode(it)) }
        // Every check is cleared first, so only the passed selection and its ancestors end up
        // checked.
        entityTree.rootNode.unselectAllChildNodes()
        // Selected entities whose class does not resolve have no name here and are dropped.
        selectEntities(selectedEntities.mapNotNull { fqn(it) })
        init()
    }

    override fun createCenterPanel(): JComponent {
        val decorator = ToolbarDecorator.createDecorator(entityTree)
            .addExtraAction(object : AnAction({ JpaModelBundle.message("ViewPropertiesPanel.selectAll") }, AllIcons.Actions.Selectall) {
                override fun actionPerformed(e: AnActionEvent) {
                    entityTree.rootNode.selectAllChildNodes()
                    entityTree.updateUI()
                }
            })
            .addExtraAction(object : AnAction({ JpaModelBundle.message("ViewPropertiesPanel.unselectAll") }, AllIcons.Actions.Unselectall) {
                override fun actionPerformed(e: AnActionEvent) {
                    entityTree.rootNode.unselectAllChildNodes()
                    entityTree.updateUI()
                }
            })
        decorator.setPreferredSize(Dimension(350, 400))
        (entityTree.model as DefaultTreeModel).nodeStructureChanged(entityTree.rootNode)
        return decorator.createPanel()
    }

    override fun doValidate(): ValidationInfo? =
        if (entityTree.rootNode.selectedNodes.isEmpty()) {
            ValidationInfo(JpaModelBundle.message("select.at.least.one.entity"))
        } else {
            super.doValidate()
        }

    private fun selectEntities(fqns: List<String>) {
        if (fqns.isEmpty()) {
            return
        }
        val fqnsWithParents = fqns.toMutableSet()
        // Ancestors are added so the start state matches the propagation rule; selecting a.Cat
        // also checks a.Animal.
        fqns.forEach { name -> fqnsWithParents.addAll(getParentFqns(name)) }
        entityTree.rootNode.children()
            .asSequence()
            .filterIsInstance<CheckedTreeNode>()
            .filter {
                val entityFqn = (it.userObject as? OrmEntity)?.let(::fqn)
                entityFqn != null && fqnsWithParents.contains(entityFqn)
            }
            .forEach { it.isChecked = true }
    }

    fun showAndGetResult(): List<OrmEntity> =
        if (showAndGet()) entityTree.rootNode.selectedNodes.mapNotNull { it.userObject as? OrmEntity }
        else selectedEntities.toList()

    private fun fqn(entity: OrmEntity): String? = entity.classPsiPointer?.element?.qualifiedName

    private fun getParentFqns(name: String): Set<String> =
        parents[name]?.let { parentFqn -> setOf(parentFqn) + getParentFqns(parentFqn) }.orEmpty()

    inner class EntityCheckBoxTree(
        val rootNode: CheckedTreeNode = CheckedTreeNode(null to "root_node")
    ) : CheckboxTree(EntityCheckboxTreeCellRenderer(), rootNode) {

        override fun installSpeedSearch() {
            TreeUIHelper.getInstance().installTreeSpeedSearch(this, ::speedSearchName, true)
        }

        override fun onNodeStateChanged(node: CheckedTreeNode?) {
            if (node == null) {
                return
            }
            // The root node and entities without a resolved class do not propagate.
            val name = (node.userObject as? OrmEntity)?.let(::fqn) ?: return
            onNodeStateChanged(node.isChecked, name)
        }

        // Checking an entity also checks its ancestors; unchecking it unchecks its descendants.
        private fun onNodeStateChanged(state: Boolean, name: String) {
            if (state) {
                // The chain ends at a hierarchy root; recursion continues even when the parent has
                // no node in the tree.
                val parent = parents[name] ?: return
                findNodeForFqn(parent)?.isChecked = true
                onNodeStateChanged(true, parent)
            } else {
                // Children are found by scanning all map values for this name, and each level
                // rescans the whole map.
                parents.entries
                    .filter { it.value == name }
                    .forEach { (child, _) ->
                        findNodeForFqn(child)?.isChecked = false
                        onNodeStateChanged(false, child)
                    }
            }
        }

        // A linear scan of the root's direct children, since every entity sits one level deep.
        private fun findNodeForFqn(name: String): CheckedTreeNode? = rootNode.children()
            .asSequence()
            .filterIsInstance<CheckedTreeNode>()
            .firstOrNull { (it.userObject as? OrmEntity)?.let { entity -> fqn(entity) } == name }

        // Speed search matches the entity's simple name, falling back to the node's text for
        // non-entity nodes such as the root.
        private fun speedSearchName(path: TreePath): String =
            ((path.lastPathComponent as? CheckedTreeNode)?.userObject as? OrmEntity)?.name
                ?: path.lastPathComponent.toString()
    }

    class EntityCheckboxTreeCellRenderer(
        opaque: Boolean = true,
        usePartialStatusForParentNodes: Boolean = true
    ) : CheckboxTree.CheckboxTreeCellRenderer(opaque, usePartialStatusForParentNodes) {

        override fun customizeRenderer(
            tree: JTree,
            value: Any,
            selected: Boolean,
            expanded: Boolean,
            leaf: Boolean,
            row: Int,
            hasFocus: Boolean
        ) {
            // The root holds a Pair rather than an entity, so it renders no text.
            val entity = (value as? CheckedTreeNode)?.userObject as? OrmEntity ?: return
            textRenderer.icon = TypePresentationService.getService().getIcon(entity)
            textRenderer.append(entity.name)
        }
    }
}
