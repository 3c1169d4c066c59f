/*
 * Shows Liquibase change logs, change sets and changes as a Swing tree under a hidden root, with a
 * toolbar, a popup menu, speed search and drag-and-drop moves into change sets, change logs or the
 * node named Ignored. createDecoratorPanel builds the toolbar panel and then runs initTree, which
 * installs the handlers, lets the builder fill the model and fills the antagonist-changes cache;
 * the tree is empty until that has run. The inner MyTreeModel checks and performs drops, and any
 * change moved under Ignored leaves the cache that isNodeContainsIntentions reads. Top-level
 * extensions find nodes by user-object type and set action presentation.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.action.group.OtherActionsGroup
import com.intellij.liquibase.orm.config.LiquibaseChange
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionToolbarPosition
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.PopupHandler
import com.intellij.ui.RowsDnDSupport
import com.intellij.ui.ToolbarDecorator
import com.intellij.ui.TreeSpeedSearch
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.EditableModel
import com.intellij.util.ui.JBDimension
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.tree.TreeUtil
import com.intellij.ide.dnd.TransferableList

import java.awt.datatransfer.Transferable

import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.TransferHandler
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.MutableTreeNode
import javax.swing.tree.TreeNode
import javax.swing.tree.TreePath
import javax.swing.tree.TreeSelectionModel

/**
 * Swing tree whose model is the inner MyTreeModel; the builder turns changeLogs into nodes under
 * rootNode and ignoredNode, and subclasses may override selectChangesByDangerLevel and isDragInto.
 */
open class ChangeLogTree(
  val project: Project,
  val changeLogs: Map<DataStore?, XmlTag>,
  val previewDialogSettings: PreviewDialogSettings,
  val actionGroup: String,
  val builder: ChangeLogTreeBuilder,
  val parentDisposable: Disposable): Tree(){

  private val actionManager = ActionManager.getInstance()
  var persistenceUnitName: String? = null
  /** Root Node for Tree  */
  val rootNode = DefaultMutableTreeNode("Root")
  /** Node for Storage of Ignored Items  */
  val ignoredNode = DefaultMutableTreeNode(IGNORED_NAME)

  /**
   * Assigned in init rather than inline because MyTreeModel is an inner class that needs this
   * tree.
   */
  val myTreeModel: MyTreeModel

  /**
   * Cache of antagonist changes
   */
  val antagonistChangesCache: AntagonistChangesCache = AntagonistChangesCache()

  init {
    myTreeModel = MyTreeModel(this)
    model = myTreeModel
    // Discontiguous selection lets several unrelated nodes be dragged together and lets
    // selectChangesByDangerLevel add scattered change sets.
    selectionModel.selectionMode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
  }

  /**
   * Returns null when the node is not a DefaultMutableTreeNode, which lets insertNodeInto inspect
   * plain MutableTreeNode parents.
   */
  fun getUserObject(node: TreeNode?) = (node as? DefaultMutableTreeNode)?.userObject

  /**
   * Suspends because initTree reads the changes inside a read action; the panel is created first
   * and the tree is filled afterwards.
   */
  suspend fun createDecoratorPanel(): JPanel {
    val showOtherActionsCaption = LiquibaseResourceBundle.message("show.other.actions");
    val decorator = ToolbarDecorator.createDecorator(this)
        .setToolbarPosition(ActionToolbarPosition.TOP)
        .setPanelBorder(JBUI.Borders.empty())
        .addExtraAction(actionManager.getAction(actionGroup))
        .addExtraAction(OtherActionsGroup(this, showOtherActionsCaption))
        .disableRemoveAction()
        .setMinimumSize(JBDimension(200, 200));
    // Forced drag-and-drop is only switched on when the preview settings ask for it.
    if (previewDialogSettings.withDnD) {
      decorator.setForcedDnD()
    }
    val panel = decorator.createPanel()
    initTree()
    return panel;
  }

  /**
   * Direct children only, in index order; children that are not DefaultMutableTreeNode are
   * skipped.
   */
  fun getChildren(node: DefaultMutableTreeNode): List<DefaultMutableTreeNode> {
    val children = ArrayList<DefaultMutableTreeNode>()
    for (i in 0..<node.childCount) {
      val child = node.getChildAt(i) as? DefaultMutableTreeNode ?: continue
      children.add(child)
    }
    return children;
  }

  suspend fun initTree() {
    isRootVisible = false;
    showsRootHandles = true;
    // A transferable is built only when two or more paths are selected; with zero or one selected
    // path createTransferable returns null.
    transferHandler = object : TransferHandler() {
      override fun createTransferable(component: JComponent): Transferable? {
        val tree = component as? JTree ?: return null;
        val selection = tree.selectionPaths ?: return null;
        if (selection.size <= 1) {
          return null;
        }
        return object : TransferableList<TreePath>(*selection) {
          /**
           * The text form of each dragged path is the toString of its last node.
           */
          override fun toString(path: TreePath) = path.lastPathComponent.toString()
        }
      }

      override fun getSourceActions(c: JComponent): Int {
        return COPY_OR_MOVE;
      }
    }
    TreeUtil.installActions(this)
    // The popup group id is the toolbar group id plus "_popup", and the place constant lets
    // setPresentationEnabled hide disabled actions in this menu.
    PopupHandler.installPopupMenu(this, actionGroup + "_popup", CHANGE_LOG_TREE_POPUP_ACTION_PLACE)
    TreeSpeedSearch.installOn(this, false) { path ->
      val node: DefaultMutableTreeNode = path.lastPathComponent as DefaultMutableTreeNode
      // Speed search matches change logs by file name, change sets by id, changes by presentable
      // name and plain strings such as Ignored as they are.
      val userObject = node.getUserObject()
      when (userObject) {
        is ChangeLogModel -> userObject.fileName
        is ChangeSetModel -> userObject.id
        is ChangeModel -> userObject.presentableName
        is String -> userObject
        else -> userObject.toString()
      }
    }
    // The builder must fill the nodes before the cache is collected, since the cache is built from
    // the ChangeModel nodes under rootNode; reload then refreshes the view with the new nodes.
    builder.init(changeLogs, myTreeModel, rootNode, ignoredNode)
    readAction { collectAntagonistChangesCache() }
    (model as DefaultTreeModel).reload()

  }


  /**
   * Rebuilds the cache from scratch: every ChangeModel node found at any depth under rootNode is
   * added, then the cache is compacted once after all additions.
   */
  private fun collectAntagonistChangesCache() {
    antagonistChangesCache.clear()
    val changeNodes = getChildrenNodeByUserObjectType(rootNode, ChangeModel::class.java, true)
    for (changeNode in changeNodes) {
      antagonistChangesCache.add(changeNode)
    }
    antagonistChangesCache.compact()
  }

  /**
   * returns last selected node
   *
   * @return last selected node or null
   */
  val selectedNode: DefaultMutableTreeNode?
    get() = selectionPath?.lastPathComponent as? DefaultMutableTreeNode


  /**
   * returns selected nodes
   *
   * @return selected nodes or empty collection
   */
  val selectedNodes: Collection<DefaultMutableTreeNode>
    get() = selectionPaths?.map { it.lastPathComponent }?.filterIsInstance<DefaultMutableTreeNode>() ?: emptyList()


  /**
   * Select changes by danger level
   *
   * @param dangerLevel Liquibase Instruction run danger level
   */
  open fun selectChangesByDangerLevel(dangerLevel: LiquibaseChange.DangerLevel) {
    // Adds to the current selection without clearing it; each change set found at any depth is
    // selected when its highest change level equals the requested one.
    val changeSetNodes = getChildrenNodeByUserObjectType(rootNode, ChangeSetModel::class.java, true)
    for (changeSetNode in changeSetNodes) {
      if (getDangerLevel(changeSetNode) == dangerLevel) {
        addSelectionPath(TreePath(changeSetNode.getPath()))
      }
    }
  }

  /**
   * Returns the danger level of a change, or the highest danger level among the changes below the node;
   * null if there are none
   * @param node liquibase change set
   */
  private fun getDangerLevel(node: DefaultMutableTreeNode): LiquibaseChange.DangerLevel? {
    // A change node reports its own level; any other node reports the worst level below it, ranked
    // DANGER over CAUTION over SAFE, e.g. one CAUTION and two SAFE changes give CAUTION. With no
    // changes, or no change at one of those three levels, the result is null.
    val nodeUserObject = node.getUserObject()
    if (nodeUserObject is ChangeModel) {
      return nodeUserObject.dangerLevel
    } else {
      val changeNodes = getChildrenNodeByUserObjectType(node, ChangeModel::class.java, true)
      if (hasDangerLevel(changeNodes, LiquibaseChange.DangerLevel.DANGER)) {
        return LiquibaseChange.DangerLevel.DANGER
      }
      if (hasDangerLevel(changeNodes, LiquibaseChange.DangerLevel.CAUTION)) {
        return LiquibaseChange.DangerLevel.CAUTION
      }
      if (hasDangerLevel(changeNodes, LiquibaseChange.DangerLevel.SAFE)) {
        return LiquibaseChange.DangerLevel.SAFE
      }
      return null
    }
  }

  /**
   * Looks only at ChangeModel user objects in the given nodes; nodes with other or null user
   * objects never match.
   */
  private fun hasDangerLevel(nodes: Collection<DefaultMutableTreeNode>, dangerLevel: LiquibaseChange.DangerLevel) =
      nodes.mapNotNull { it.userObject }
          .filterIsInstance<ChangeModel>()
          .any { it.dangerLevel == dangerLevel }

  /**
   * Update selected node
   */
  fun updateSelectedNode() {
    selectedNode?.let{
      // nodeChanged is posted to the event thread for the node captured now, so a later selection
      // change does not affect which node is repainted.
      ApplicationManager.getApplication().invokeLater { myTreeModel.nodeChanged(it) }
    }
  }


  /**
   * Row editing and row exchange are turned off, so drag-and-drop moves only go through canDrop,
   * isDropInto and drop below.
   */
  inner open class MyTreeModel(val tree: ChangeLogTree) : DefaultTreeModel(tree.rootNode), EditableModel, RowsDnDSupport.RefinedDropSupport {
    override fun addRow() = Unit
    override fun removeRow(idx: Int) = Unit
    override fun exchangeRows(oldIndex: Int, newIndex: Int) = Unit
    override fun canExchangeRows(oldIndex: Int, newIndex: Int) = false

    override fun insertNodeInto(newChild: MutableTreeNode, parent: MutableTreeNode, index: Int) {
      val parentUserObject = getUserObject(parent)
      val childUserObject = getUserObject(newChild)
      // When a change set is dropped into a change set or Ignored, its child nodes are moved there
      // instead and the change set node itself is not inserted.
      if (
        (parentUserObject is ChangeSetModel || IGNORED_NAME == parentUserObject)
        && childUserObject is ChangeSetModel
      ) {
        var offsetIdx = index
        (0..<newChild.childCount)
            .map{newChild.getChildAt(it)}
          .filterIsInstance<DefaultMutableTreeNode>()
          .forEach {
            // A child moved under Ignored leaves the antagonist cache, so it no longer counts when
            // conflicting changes are looked up. One moved into a change set stays in it.
            if (IGNORED_NAME == parentUserObject) tree.removeNodeFromCache(it)
            super.insertNodeInto(it, parent, offsetIdx++)
          }
      } else {
        if (newChild is DefaultMutableTreeNode && IGNORED_NAME == parentUserObject) {
          tree.removeNodeFromCache(newChild)
        }
        val parentCount = parent.childCount
        // Out-of-range indices are clamped to the end: a parent with 3 children given index 5
        // receives the node at index 3.
        super.insertNodeInto(newChild, parent, if (index > parentCount) parentCount else index)
      }
    }


    override fun canDrop(oldIndex: Int, newIndex: Int, position: RowsDnDSupport.RefinedDropSupport.Position): Boolean {
      // Rows outside the visible row range are refused before getNodeAt, so the non-null assertion
      // on the target holds for rows in range.
      if (rowCount <= oldIndex || rowCount <= newIndex || oldIndex < 0 || newIndex < 0) {
        return false
      }
      val draggedPaths = this@ChangeLogTree.selectionPaths ?: return false
      val targetNode = this@ChangeLogTree.getNodeAt(newIndex)!!
      // Every selected node is checked, not just the one under the cursor; one failing node, or
      // the target itself being selected, refuses the whole drop.
      for (draggedPath in draggedPaths) {
        val draggedNode = draggedPath.lastPathComponent as DefaultMutableTreeNode
        if (draggedNode == targetNode || !canDrop(draggedNode, targetNode, position)) return false
      }
      return true;
    }

    private fun canDrop(
      draggedNode: DefaultMutableTreeNode,
      targetNode: DefaultMutableTreeNode,
      position: RowsDnDSupport.RefinedDropSupport.Position
    ): Boolean {
      val draggedUserObject = draggedNode.userObject
      val targetUserObject = targetNode.userObject
      // The Ignored node itself can never be moved, and only change logs may be dropped onto the
      // hidden root.
      if (IGNORED_NAME == draggedUserObject) {
        return false
      }
      if (targetNode == this@ChangeLogTree.rootNode) {
        if (draggedUserObject is ChangeLogModel) return true
        return false
      }
      if (RowsDnDSupport.RefinedDropSupport.Position.INTO == position) {
        return this@ChangeLogTree.isDragInto(draggedUserObject, targetUserObject)
      } else {
        val targetParentNode = targetNode.parent as DefaultMutableTreeNode
        // Above or below a top-level node only a change log may go.
        if (targetParentNode == this@ChangeLogTree.rootNode) {
          if (draggedUserObject is ChangeLogModel) return true
          return false
        }
        // A change may not sit beside a change log or change set, since that would make it their
        // sibling outside any change set.
        if (draggedUserObject is ChangeModel
          && (targetUserObject is ChangeLogModel || targetUserObject is ChangeSetModel)
        ) return false
        // At this point the target is not top level, so a change log is always refused here.
        if (draggedUserObject is ChangeLogModel
          && targetParentNode != this@ChangeLogTree.rootNode
        ) return false
        return true;
      }
    }

    /**
     * Decides from the two row indices alone, without looking at the rest of the selection.
     */
    override fun isDropInto(component: JComponent?, oldIndex: Int, newIndex: Int): Boolean {
      val draggedNode = this@ChangeLogTree.getNodeAt(oldIndex) ?: return false
      val targetNode = this@ChangeLogTree.getNodeAt(newIndex) ?: return false
      val draggedUserObject = draggedNode.userObject
      val targetUserObject = targetNode.userObject
      return this@ChangeLogTree.isDragInto(draggedUserObject, targetUserObject)
    }

    override fun drop(oldIndex: Int, newIndex: Int, position: RowsDnDSupport.RefinedDropSupport.Position) {
      val draggedPaths = this@ChangeLogTree.selectionPaths ?: return
      val targetNode = this@ChangeLogTree.getNodeAt(newIndex)!!
      // The target parent is read once before any move; moving selected nodes does not change
      // which node the target's parent is.
      val targetParentNode = targetNode.parent as DefaultMutableTreeNode
      for (draggedPath in draggedPaths) {
        val draggedNode = draggedPath.lastPathComponent as DefaultMutableTreeNode
        // Expansion is read before removal so it can be restored after the node is reinserted.
        val wasExpanded = this@ChangeLogTree.isExpanded(TreePath(draggedPath.path))
        if (RowsDnDSupport.RefinedDropSupport.Position.INTO == position) {
          removeNodeFromParent(draggedNode)
          insertNodeInto(draggedNode, targetNode, targetNode.childCount)
        } else {
          removeNodeFromParent(draggedNode)
          // The index is taken after the dragged node is removed, so a sibling moved from above
          // the target does not leave a gap. With the target at 3 and the dragged node at 1,
          // removal puts the target at 2 and BELOW inserts at 3, right after it.
          var index = targetParentNode.getIndex(targetNode)
          if (RowsDnDSupport.RefinedDropSupport.Position.BELOW == position) index = index + 1
          insertNodeInto(draggedNode, targetParentNode, index)
        }
        val treePath = TreePath(draggedNode.path)
        // Selection is reset to each moved node in turn, so only the last moved node stays
        // selected.
        this@ChangeLogTree.setSelectionPath(treePath)
        if (wasExpanded) this@ChangeLogTree.expandPath(treePath)
      }
    }
  }
  /**
   * Return true if dragged component is drop into target component
   *
   * @param draggedUserObject dragged tree node
   * @param targetUserObject  target tree node
   * @return true if dragged component is drop into target component
   */
  protected open fun isDragInto(draggedUserObject: Any?, targetUserObject: Any?) =
      (draggedUserObject is ChangeModel && (targetUserObject is ChangeSetModel || IGNORED_NAME == targetUserObject))
      ||
      (draggedUserObject is ChangeSetModel && (targetUserObject is ChangeLogModel || IGNORED_NAME == targetUserObject))


  /**
   * Returns if tree node contains liquibase Modification instructions that are inverse
   * at specified instruction tag
   *
   * @param node    liquibase tree node
   * @param tagName instruction tag
   * @return true if tree node contains Liquibase Modification instructions that are inverse to instruction tag
   */
  fun isNodeContainsIntentions(node: DefaultMutableTreeNode, tagName: String): Boolean {
    // addNotNullConstraint always counts as having an inverse, whatever the node holds.
    if ("addNotNullConstraint" == tagName) return true
    val changeModel = node.userObject as? ChangeModel
    // Table and sequence tags check whether this node is in the matching cached list; column tags
    // ask the cache for nodes on the node's table and column, with true for addColumn and false
    // for dropColumn, and a missing table name is passed as an empty string. Any other tag gives
    // false.
    return when (tagName) {
      "createSequence" -> antagonistChangesCache.sequences.createChanges.contains(node)
      "dropTable" -> antagonistChangesCache.tables.dropChanges.contains(node)
      "createTable" -> antagonistChangesCache.tables.createChanges.contains(node)
      "addColumn" -> {
        antagonistChangesCache.getPopupChangeNodes(
          changeModel?.tableName ?: "",
          changeModel?.columnName,
          true
        ).isNotEmpty()
      }
      "dropColumn" -> {
        antagonistChangesCache.getPopupChangeNodes(
          changeModel?.tableName ?: "",
          changeModel?.columnName,
          false
        ).isNotEmpty()
      }
      "dropSequence" -> antagonistChangesCache.sequences.dropChanges.contains(node)
      else -> false
    }

  }

  /**
   * Null when the row has no path or its last component is not a DefaultMutableTreeNode.
   */
  fun getNodeAt(row: Int) = this.getPathForRow(row)?.lastPathComponent as? DefaultMutableTreeNode

  /**
   * Remove node from cache
   *
   * @param selectedNode tree node about liquibase change
   */
  fun removeNodeFromCache(selectedNode: DefaultMutableTreeNode) {
    val changeModel = selectedNode.userObject
    // Only change nodes are ever in the cache, so any other node is left alone.
    if (changeModel !is ChangeModel) {
      return
    }
    antagonistChangesCache.tables.removeNode(selectedNode)
    antagonistChangesCache.sequences.removeNode(selectedNode)
    // A change may be listed under any column entry, so every entry is cleared of the node.
    for (item in antagonistChangesCache.columns.values) {
      item.removeNode(selectedNode)
    }
  }

  companion object {
    /**
     * Nodes are matched against this text with equals on their user object, so any node whose user
     * object is this string is treated as the Ignored node.
     */
    const val IGNORED_NAME: String = "Ignored"

    /**
     * action place code
     */
    const val CHANGE_LOG_TREE_POPUP_ACTION_PLACE: String = "changeLogTreePopup"
  }

}

/**
 * Walks upward starting with this node, which is returned itself if its user object is a T. The
 * walk also stops at the first node whose user object is null and returns that node; it returns
 * null when the top is passed or a parent is not a DefaultMutableTreeNode.
 */
inline fun <reified T> DefaultMutableTreeNode.getParentNodeOfUserObjectType(): DefaultMutableTreeNode? {
    var result: DefaultMutableTreeNode? = this
    var parent: TreeNode? = null
    while (result != null && result.userObject != null) {
        if (result.userObject is T) {
            break
        }
        parent = result.getParent()
        result = if (parent is DefaultMutableTreeNode) parent else null
    }

    return result
}

/**
 * Depth-first, each child before its own subtree; the starting node is never included, and
 * subclasses match through isAssignableFrom.
 */
fun DefaultMutableTreeNode.getChildrenNodeByUserObjectType(userObjectType: Class<*>, isDeep: Boolean = false): Collection<DefaultMutableTreeNode> {
    val result = mutableListOf<DefaultMutableTreeNode>()
    val childCount = getChildCount()
    for (i in 0 until childCount) {
        val child = getChildAt(i) as? DefaultMutableTreeNode ?: continue
        child.userObject?.let {
            if (userObjectType.isAssignableFrom(it.javaClass)) {
                result.add(child)
            }
        }
        // With isDeep, every child is searched, including children whose own user object does not
        // match.
        if (isDeep) {
            result.addAll(child.getChildrenNodeByUserObjectType(userObjectType, isDeep))
        }
    }

    return result
}

fun AnActionEvent.setPresentationEnabled(isEnabled: Boolean) {
    // In the tree's popup a disabled action is also hidden; in other places such as the toolbar it
    // is only greyed out.
    if (place == ChangeLogTree.CHANGE_LOG_TREE_POPUP_ACTION_PLACE) {
        presentation.setEnabledAndVisible(isEnabled)
    }
    else {
        presentation.setEnabled(isEnabled)
    }
}

/**
 * The same search as the extension form, called with the node as its first argument.
 */
@JvmName("getChildrenNodesOf")
fun getChildrenNodeByUserObjectType(node: DefaultMutableTreeNode, userObjectType: Class<*>, isDeep: Boolean = false): List<DefaultMutableTreeNode> =
    node.getChildrenNodeByUserObjectType(userObjectType, isDeep).toList()
