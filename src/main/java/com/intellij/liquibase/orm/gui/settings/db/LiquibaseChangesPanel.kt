/*
 * Shows a split panel with a tree of Liquibase change settings on the left, grouped by category,
 * and a property form for the selected change on the right. init() copies the project's
 * LiquibaseChangesConfig entries into ChangeWrapper objects, builds the category nodes, expands
 * the tree and selects the first change. Each selection launches a coroutine in the panel's scope
 * that builds a form bound to that wrapper. Context and label suggestions are loaded inside smart
 * read actions, and the form is installed on the EDT only if that path is still selected.
 * hasChanged and buildLiquibaseChange let callers compare the edited wrappers with their source
 * entries and rebuild them; dispose cancels any pending form jobs.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.jpa.jpb.model.ui.component.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.jpa.jpb.model.ui.propertyform.FormFieldFactory
import com.intellij.jpa.jpb.model.ui.propertyform.FormPresentationModel
import com.intellij.jpa.jpb.model.ui.propertyform.FormValueModel
import com.intellij.jpa.jpb.model.ui.propertyform.JComponentWrapper
import com.intellij.jpa.jpb.model.ui.propertyform.JFormHelper
import com.intellij.jpa.jpb.model.ui.propertyform.SimplePropertyForm
import com.intellij.jpa.jpb.model.util.JpaUtils
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.LiquibaseCoroutineScopeHolder
import com.intellij.liquibase.orm.LiquibaseHelper
import com.intellij.liquibase.orm.config.LiquibaseChange
import com.intellij.liquibase.orm.config.LiquibaseChangesConfig
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.smartReadAction
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Splitter
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.ui.ColoredTreeCellRenderer
import com.intellij.ui.ScrollPaneFactory
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.TitledSeparator
import com.intellij.ui.TreeSpeedSearch
import com.intellij.ui.dsl.listCellRenderer.textListCellRenderer
import com.intellij.ui.treeStructure.Tree
import com.intellij.util.ui.NamedColorUtil
import com.intellij.util.ui.tree.TreeUtil
import com.jgoodies.binding.beans.Model
import java.awt.BorderLayout
import java.awt.Dimension
import java.beans.PropertyChangeEvent
import java.beans.PropertyChangeListener
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeSelectionModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.miginfocom.layout.CC

class LiquibaseChangesPanel(val project: Project) : JPanel(BorderLayout()), Disposable {
  private val tree = ChangesTree()
  /**
   * Refilled by each initModel call with fresh wrappers. The tree nodes hold these same objects,
   * so form edits made through a node are visible in this list.
   */
  val liquibaseWrapperChanges = mutableListOf<ChangeWrapper>()
  private val rightPanel: JPanel = JPanel(BorderLayout())
  private val liquibaseHelper = LiquibaseHelper.getInstance(project)
  /**
   * Child scope for the form-building jobs; dispose cancels it, so jobs still running stop.
   */
  val coroutineScope = LiquibaseCoroutineScopeHolder.childScope(project, "LiquibaseChangesPanel")

  init {
    val splitter = Splitter(false, 0.5f)
    val treePanel = ScrollPaneFactory.createScrollPane(tree)
    treePanel.maximumSize = Dimension(Int.MAX_VALUE, 500)
    splitter.firstComponent = treePanel
    splitter.secondComponent = rightPanel
    add(splitter, BorderLayout.CENTER)
    // The panel is cleared at once, so the previous form disappears while the new one is still
    // being built.
    tree.addTreeSelectionListener {
      val path = tree.selectionPath
      rightPanel.removeAll()
      if (path != null) {
        // The captured modality is passed into the coroutine so the EDT step can run while a modal
        // dialog is open, instead of waiting for that dialog to close.
        val modalityState = ModalityState.current()
        coroutineScope.launch(modalityState.asContextElement()) {
          val selectedNode = path.lastPathComponent as? DefaultMutableTreeNode ?: return@launch
          val userObject = selectedNode.userObject
          // Category nodes yield null, which leaves the right panel empty.
          val panel = if (userObject !is ChangeWrapper) {
            null
          }
          else {
            createChangeWrapperPanel(project, userObject)
          }
          // Clears again because other selection jobs may have added their panels meanwhile.
          // Only the job of the path still selected shows its form.
          withContext(Dispatchers.EDT) {
            // TreePath equality: a job whose path is no longer selected drops its form instead of
            // replacing the current one.
            if (tree.selectionPath != path) return@withContext
            rightPanel.removeAll()
            if (panel != null) {
              rightPanel.add(panel, BorderLayout.CENTER)
            }
            rightPanel.revalidate()
            rightPanel.repaint()
          }
        }
      }
      else {
        // A cleared selection only needs the emptied panel laid out and repainted again.
        rightPanel.revalidate()
        rightPanel.repaint()
      }
    }
  }

  /**
   * Suspends until every field's component has been created, so the returned form is complete
   * before the selection job shows it.
   */
  private suspend fun createChangeWrapperPanel(project: Project, wrapper: ChangeWrapper): JComponent {
    val form = ChangeWrapperPropertyForm(project, wrapper, ChangeWrapperFieldFactory())
    form.initAsync()
    return form
  }

  internal class ChangeWrapperPropertyForm(project: Project,
                                           val wrapper: ChangeWrapper,
                                           formFieldFactory: ChangeWrapperFieldFactory
  ) : SimplePropertyForm<ChangeWrapper>(project, formFieldFactory) {

    /**
     * The caption keys must match the wrapper's property names (location, dangerLevel, context,
     * labels), since they select which properties get fields.
     */
    suspend fun initAsync() {
      setBeanDataSourceAndCaptionsAsync(wrapper, mapOf(
        "location" to LiquibaseResourceBundle.messageWithColon("diff.changes.location"),
        "dangerLevel" to LiquibaseResourceBundle.messageWithColon("diff.danger.level"),
        "context" to LiquibaseResourceBundle.messageWithColon("diff.context"),
        "labels" to LiquibaseResourceBundle.messageWithColon("diff.labels")
      ))
    }

    override fun attachField(propertyId: String?, field: JComponentWrapper<JComponent?>?) {
      if ("context" == propertyId) {
        // Adds a full-width titled separator just before the context field, so context and the
        // fields attached after it sit under a "liquibase" heading.
        add(TitledSeparator(LiquibaseResourceBundle.message("liquibase")), CC().growX().spanX())
      }
      super.attachField(propertyId, field)
    }
  }

  /**
   * Inner class, so it can use the panel's project and liquibaseHelper.
   */
  internal inner class ChangeWrapperFieldFactory: FormFieldFactory<ChangeWrapper> {

    override suspend fun createComponentAsync(
      presentationModel: FormPresentationModel<ChangeWrapper>,
      propertyId: String): JComponentWrapper<JComponent?>? {
      val valueModel = presentationModel.getModel(propertyId)
      val triggerCommit = Runnable { presentationModel.triggerCommit() }
      if (propertyId == "context") {
        // smartReadAction waits until indexing has finished before searching. The Swing component
        // is then created on the EDT.
        val allContexts = smartReadAction(project) {
          liquibaseHelper.findAllContexts(GlobalSearchScope.projectScope(project))
        }
        val component = withContext(Dispatchers.EDT) {
          createAutoCompletionField(allContexts, valueModel, triggerCommit)
        }
        return JComponentWrapper.of(component)
      }
      else if (propertyId == "labels") {
        val allLabels = smartReadAction(project) {
          liquibaseHelper.findAllLabels(GlobalSearchScope.projectScope(project))
        }
        val component = withContext(Dispatchers.EDT) {
          createAutoCompletionField(allLabels, valueModel, triggerCommit)
        }
        return JComponentWrapper.of(component)
      }

      // Fallback to the synchronous method
      return withContext(Dispatchers.EDT) {
        createComponent(presentationModel, propertyId)
      }
    }

    /**
     * Synchronous variant: without smart-mode waiting, it falls back to an empty suggestion list
     * for labels and contexts while the project is in dumb mode.
     */
    override fun createComponent(presentationModel: FormPresentationModel<ChangeWrapper>,
                                 propertyId: String): JComponentWrapper<JComponent?>? {
      val valueModel = presentationModel.getModel(propertyId)
      val triggerChannel = presentationModel.triggerChannel
      val triggerCommit = Runnable { presentationModel.triggerCommit() }
      // Create and return your JComponent based on propertyId
      val component: JComponent? = when (propertyId) {
        "dangerLevel" -> {
          // Repaints the selected tree node when the value changes, so its colour and strike-out
          // follow the new danger level.
          valueModel.addModelValueChangeListener(UpdateTreeNodeListener())
          JFormHelper.createComboBox(valueModel, LiquibaseChange.DangerLevel.entries, triggerChannel, triggerCommit, true, false)
        }
        "location" -> {
          valueModel.addModelValueChangeListener(UpdateTreeNodeListener())
          val locationField = JFormHelper.createComboBox(valueModel, LiquibaseChange.Location.entries, triggerChannel, triggerCommit, true, false)
          // Shows each location by its localized label instead of the enum name.
          locationField.setRenderer(textListCellRenderer { LiquibaseResourceBundle.message(it.labelKey) })
          locationField
        }
        "labels" -> {
          val allLabels = if (DumbService.isDumb(project)) {
            emptyList()
          }
          else {
            liquibaseHelper.findAllLabels(GlobalSearchScope.projectScope(project))
          }
          createAutoCompletionField(allLabels, valueModel, triggerCommit)
        }
        "context" -> {
          val allContexts = if (DumbService.isDumb(project)) {
            emptyList()
          }
          else {
            liquibaseHelper.findAllContexts(GlobalSearchScope.projectScope(project))
          }
          createAutoCompletionField(allContexts, valueModel, triggerCommit)
        }
        else -> {
          // Return null for properties that don't need custom components
          null
        }
      }
      return JComponentWrapper.of(component)
    }

    /**
     * Suggestions are set once, when the field is created. The inner text field is bound to the
     * value model, and edits go through triggerCommit.
     */
    private fun createAutoCompletionField(items: Collection<String>, valueModel: FormValueModel, triggerCommit: Runnable): JComponent {
      val field = TextFieldWithAutoCompletionWithPopupButton(project)
      field.setAutoCompletionItems(items)
      JFormHelper.bindAndInit(field.field, valueModel, triggerCommit)
      return field
    }
  }

  /**
   * Triggers a repaint of the currently selected node only, which is the node whose form produced
   * the change.
   */
  inner class UpdateTreeNodeListener : PropertyChangeListener {
    override fun propertyChange(evt: PropertyChangeEvent?) {
      tree.updateSelectedNode()
    }
  }

  /**
   * Must run before the panel is useful: until it does, the tree model has a null root and is
   * empty. Expanding three levels opens every category under the hidden root.
   */
  fun init() {
    tree.initModel()
    TreeUtil.expand(tree, 3)
    selectFirstChange()
  }

  /**
   * Walks root → first category → first change. It returns without selecting anything if there are
   * no categories or the first category has no children.
   */
  private fun selectFirstChange() {
    val root = tree.myTreeModel.root
    if (root !is DefaultMutableTreeNode) return
    if (root.childCount == 0) return
    val firstChild = root.getChildAt(0)
    if (firstChild !is DefaultMutableTreeNode) return
    if (firstChild.childCount == 0) return
    val firstChangeOfFirstCategory = firstChild.getChildAt(0)
    if (firstChangeOfFirstCategory !is DefaultMutableTreeNode) return
    if (firstChangeOfFirstCategory.userObject is ChangeWrapper) {
      TreeUtil.selectInTree(firstChangeOfFirstCategory, true, tree)
    }
  }

  private inner class ChangesTree : Tree() {
    /**
     * Starts with a null root; initModel installs the real one.
     */
    val myTreeModel = DefaultTreeModel(null)

    init {
      model = myTreeModel
      // Several rows can be selected, but the selection listener and updateSelectedNode act only
      // on selectionPath, which is the first selected path.
      selectionModel.selectionMode = TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION
      setCellRenderer(MyTreeCellRender())
      isRootVisible = false
      showsRootHandles = true
      TreeSpeedSearch.installOn(this)
    }

    /**
     * Categories appear in the order in which they are first met. For example, changes A(X), B(Y),
     * C(X) produce X:[A, C] and Y:[B].
     */
    fun initModel() {
      val root = DefaultMutableTreeNode()
      val categoryNodes = mutableMapOf<LiquibaseChange.Category, DefaultMutableTreeNode>()
      liquibaseWrapperChanges.clear()
      liquibaseWrapperChanges.addAll(LiquibaseChangesConfig.getInstance(project).liquibaseChanges.map { ChangeWrapper(it) })
      liquibaseWrapperChanges.forEach { change ->
        val category = change.category
        val categoryNode = categoryNodes.getOrPut(category) {
          // Category nodes allow children; change nodes are created with allowsChildren false, so
          // they render as leaves.
          val node = DefaultMutableTreeNode(category, true)
          root.add(node)
          node
        }
        categoryNode.add(DefaultMutableTreeNode(change, false))
      }
      myTreeModel.setRoot(root)
    }

    fun updateSelectedNode() {
      val path = this.selectionPath
      val selectedNode = path?.lastPathComponent as? DefaultMutableTreeNode
      if (selectedNode != null) {
        // nodeChanged makes the tree measure and render the node again, picking up the wrapper's
        // new field values.
        myTreeModel.nodeChanged(selectedNode)
      }
    }
  }

  class MyTreeCellRender : ColoredTreeCellRenderer() {
    override fun customizeCellRenderer(tree: JTree, value: Any?, selected: Boolean, expanded: Boolean, leaf: Boolean, row: Int, hasFocus: Boolean) {
      if (value !is DefaultMutableTreeNode) return
      val userObject = value.userObject
      if (userObject is ChangeWrapper) {
        // IGNORE gives strike-out text with the default colour (null). HIDE gives strike-out text
        // in the inactive gray. Every other location gives plain text coloured by the danger
        // level. The location label is always appended in gray.
        val style = if (userObject.location == LiquibaseChange.Location.IGNORE
          || userObject.location == LiquibaseChange.Location.HIDE
        ) SimpleTextAttributes.STYLE_STRIKEOUT else SimpleTextAttributes.STYLE_PLAIN
        val color = when (userObject.location) {
          LiquibaseChange.Location.IGNORE -> null
          LiquibaseChange.Location.HIDE -> NamedColorUtil.getInactiveTextColor()
          else -> userObject.dangerLevel.color
        }
        append(userObject.presentationName, SimpleTextAttributes(style, color))
        append(" " + LiquibaseResourceBundle.message(userObject.location.labelKey), SimpleTextAttributes.GRAYED_ATTRIBUTES)
      }
      else if (userObject is LiquibaseChange.Category) {
        append(LiquibaseResourceBundle.message(userObject.titleKey), SimpleTextAttributes.REGULAR_BOLD_ATTRIBUTES)
      }
    }
  }

  /**
   * Editable copy of one LiquibaseChange. initChange keeps the original values for comparison,
   * while the var fields receive the form's edits.
   */
  class ChangeWrapper(
    val initChange: LiquibaseChange
  ) : Model() {
    val category = initChange.category
    val name = initChange.name
    val presentationName: String = JpaUtils.separateByCamelCase(name)
    var location: LiquibaseChange.Location = initChange.location
    var dangerLevel: LiquibaseChange.DangerLevel = initChange.dangerLevel
    var context: String? = initChange.context
    var labels: String? = initChange.labels

    /**
     * dangerLevel goes through the constructor; location, context and labels are copied in
     * afterwards from the wrapper's current values.
     */
    fun buildLiquibaseChange() = LiquibaseChange(category, name, dangerLevel).apply {
      location = this@ChangeWrapper.location
      context = this@ChangeWrapper.context
      labels = this@ChangeWrapper.labels
    }

    /**
     * Compares only the four editable fields. Category and name are fixed at construction, so they
     * cannot differ.
     */
    fun hasChanged(): Boolean {
      return location != initChange.location || dangerLevel != initChange.dangerLevel
             || context != initChange.context || labels != initChange.labels
    }

    /**
     * DefaultMutableTreeNode.toString delegates to the user object, so code that reads node text
     * gets the raw name, not presentationName.
     */
    override fun toString(): String = name
  }

  /**
   * Stops any selection job still building a form after the panel is disposed.
   */
  override fun dispose() {
    coroutineScope.cancel()
  }
}
