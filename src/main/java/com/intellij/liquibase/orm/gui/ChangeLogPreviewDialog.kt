/*
 * A modal dialog that previews generated Liquibase changelogs as a tree beside a details form for
 * the selected node, then saves them. createCenterPanel returns a loading panel at once. The tree
 * and right panel are built later in a coroutine by loadMainPanel, so the lateinit tree and
 * rightPanel can only be used after that coroutine has assigned them. Each tree selection goes
 * through repaintRightPanel, which builds a node-specific InitLoadingPanel off the event thread
 * and then inserts and initializes it. doOKAction flushes the open form, validates every changelog
 * node and asks before appending to existing files. saveToChangeLogs saves settings, sends
 * clipboard and console targets their text, writes file targets through ChangeLogWriterEP, and
 * adds include tags.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.backend.persistenceunit.PersistenceUnitLoader
import com.intellij.jpa.jpb.model.config.PersistenceUnit
import com.intellij.jpa.jpb.model.config.PersistenceUnitConfig
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.util.FileUtils
import com.intellij.jpa.jpb.model.help.JpaHelpConstants
import com.intellij.jpa.jpb.model.orm.ep.OrmUnitsProvider
import com.intellij.jpa.jpb.model.ui.component.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.jpa.jpb.model.ui.editor.PreviewTextEditor
import com.intellij.jpa.jpb.model.ui.propertyform.FormValueModel
import com.intellij.jpa.jpb.model.ui.propertyform.JFormHelper
import com.intellij.jpa.jpb.model.ui.propertyform.SimplePropertyForm
import com.intellij.jpa.jpb.model.util.XmlHelper
import com.intellij.liquibase.core.LiquibaseCreator
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.ErrorChangeLogCreationResult
import com.intellij.liquibase.orm.LiquibaseCommandManager
import com.intellij.liquibase.orm.LiquibaseCoroutineScopeHolder
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.liquibase.orm.config.LiquibaseChangesConfig
import com.intellij.liquibase.orm.extension.ChangeLogWriterEP
import com.intellij.liquibase.orm.extension.XmlChangeLogWriter
import com.intellij.liquibase.orm.runWithPluginClassLoader
import com.intellij.liquibase.orm.service.OpenDbConsole
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.NlsContexts
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.components.JBLoadingPanel

import java.awt.BorderLayout
import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.Toolkit
import java.awt.datatransfer.StringSelection

import javax.swing.Action
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeCellRenderer
import javax.swing.tree.TreePath

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import liquibase.database.Database

/**
 * changeLogs maps each data store, which may be null, to a root changelog tag. Only the first
 * value is read directly: it supplies the property tags copied into written files and the tag
 * handed to ChangeLogPanel.
 */
open class ChangeLogPreviewDialog(
  project: Project,
  protected val changeLogs: Map<DataStore?, XmlTag>,
  val persistenceUnitName: String?,
  val settings: PreviewDialogSettings = defaultPreviewDialogSettings,
  protected val treeRenderer: TreeCellRenderer? = null,
  protected val changeLogTreeBuilder: ChangeLogTreeBuilder,
  protected val toolbarActionsGroup: String,
  val isGenerateToSelectedEditor: Boolean = false,
  val database: Database? = null,
  val dbProperties: DbProperties? = null,
  val assignedDbProperties: DbProperties? = null
) : HDialogWrapper(project) {
  /**
   * Assigned by loadMainPanel. Reading it earlier, as fileType, saveSettings or the validation
   * methods do, throws UninitializedPropertyAccessException.
   */
  lateinit var tree: ChangeLogTree
  /**
   * Also assigned by loadMainPanel. It holds the details form for the current selection, and
   * repaintRightPanel clears it before each new one.
   */
  internal lateinit var rightPanel: JPanel
  /**
   * A single preview editor shared by all detail forms. getTextEditor creates it lazily,
   * updateFileType drops it when its extension no longer fits, and dispose releases it.
   */
  private var textEditor: PreviewTextEditor? = null

  /**
   * Falls back to DefaultChangeLogTreeCellRender when no renderer was passed. The tree is tied to
   * the dialog's disposable.
   */
  open fun createTree(): ChangeLogTree {
    return ChangeLogTree(project, changeLogs, settings, toolbarActionsGroup, changeLogTreeBuilder, disposable).also {
      it.cellRenderer = treeRenderer ?: DefaultChangeLogTreeCellRender()
    }
  }

  /**
   * Property initializers run in declaration order, so this scope exists before the init block
   * below calls init(). init() reaches createCenterPanel, which launches on this scope; declaring
   * the scope after the init block would leave it null at that point.
   */
  val coroutineScope = LiquibaseCoroutineScopeHolder.childScope(project, ChangeLogPreviewDialog::class.java.simpleName)

  init {
    // The title is set before init() builds the UI, and the OK button is relabelled to the save
    // text afterwards, once okAction is in use.
    title = LiquibaseResourceBundle.message("changelog.preview")
    init()
    okAction.putValue(javax.swing.Action.NAME, LiquibaseResourceBundle.message("changelog.save"))
  }

  /**
   * Chooses the form by the node's user object type: changelog, change set or single change. Any
   * other user object yields null, and repaintRightPanel then leaves the right panel empty.
   */
  open suspend fun createNodeDetailsPanel(selectedNode: DefaultMutableTreeNode): InitLoadingPanel? {
    val userObject = selectedNode.userObject
    return when (userObject) {
      is ChangeLogModel -> ChangeLogPanel(this, selectedNode, changeLogs.values.firstOrNull())
      is ChangeSetModel -> ChangeSetPanel(this, selectedNode)
      is ChangeModel -> LiquibaseChangePanel(this, selectedNode)
      else -> null
    }
  }

  /**
   * Returns null when no persistence unit name was given. Otherwise it returns the module of the
   * first unit with that name among the units of the builder's ORM framework, looked up under a
   * read action.
   */
  suspend fun getModule(): Module? {
    if (persistenceUnitName == null) return null
    return readAction {
      OrmUnitsProvider.getForFramework(changeLogTreeBuilder.ormFramework).getUnits(project)
        .firstOrNull { it.name == persistenceUnitName }
        ?.module
    }
  }

  override fun getHelpId(): String {
    return JpaHelpConstants.PluginDoc.dbPreviewWindow
  }

  /**
   * Root panel
   */
  override fun createCenterPanel(): JComponent {
    val mainPanel = JBLoadingPanel(BorderLayout(), disposable)
    // The same 900x600 size serves as both minimum and preferred size, so the dialog opens no
    // smaller than that.
    mainPanel.minimumSize = Dimension(900, 600)
    mainPanel.preferredSize = Dimension(900, 600)
    initMainPanel(mainPanel)
    return mainPanel
  }

  private fun initMainPanel(mainPanel: JBLoadingPanel) {
    // The root pane's modality state goes into the coroutine context, so event-thread work from
    // loadMainPanel can run while this modal dialog is showing.
    val modalityState = ModalityState.stateForComponent(rootPane)
    coroutineScope.launch(modalityState.asContextElement()) {
      loadMainPanel(mainPanel, this@ChangeLogPreviewDialog)
    }
  }

  /**
   * Taken from the first ChangeLogModel child of the root. It is null when there is no such child
   * or it has no type. It drives the preview format, getFileExt and the source collectors.
   */
  val fileType: LiquibaseFileType?
    get() = (tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java).firstOrNull()?.userObject as? ChangeLogModel)
      ?.fileType

  suspend fun createAutoCompletionField(
    items: Collection<String>,
    valueModel: FormValueModel, triggerCommit: Runnable
  ): TextFieldWithAutoCompletionWithPopupButton {
    val field = TextFieldWithAutoCompletionWithPopupButton(project)
    field.setAutoCompletionItems(items)
    // The field is bound to the form value model inside a write action on the event thread.
    // triggerCommit is passed through to JFormHelper.
    edtWriteAction {
      JFormHelper.bindAndInit(field.field, valueModel, triggerCommit)
    }
    return field
  }

  override fun createActions(): Array<Action> {
    // Only OK, which is labelled as save, cancel and help; no extra dialog actions.
    return arrayOf(okAction, cancelAction, helpAction)
  }

  protected open fun saveSettings() {
    val changesConfig = LiquibaseChangesConfig.getInstance(project)
    // Changes the user moved under the ignored node are excluded in LiquibaseChangesConfig so they
    // stay excluded next time. Changes already disabled are filtered out and not excluded again.
    tree.ignoredNode.getChildrenNodeByUserObjectType(ChangeModel::class.java)
      .asSequence()
      .map { it.userObject }
      .filterIsInstance<ChangeModel>()
      .filter { changesConfig.isChangeEnabled(it.tagName) }
      .mapNotNull { it.xmlTag }
      .forEach {
        changesConfig.excludeChange(it)
      }
    savePersistenceUnitIncludeChangeLog()
    // A missing file type only skips storing it as the default. The exclusion and include-path
    // steps above have already run.
    val fileType = fileType ?: return
    DatabaseMigrationConfig.getInstance(project).state.liquibaseFileType = fileType
  }

  internal fun repaintRightPanel() {
    val selectionPath = tree.selectionPath
    // The panel is cleared and revalidated synchronously, so it shows empty until the asynchronous
    // form arrives. With no selection it simply stays empty.
    rightPanel.removeAll()
    if (selectionPath != null) {
      val selectedNode = selectionPath.lastPathComponent as DefaultMutableTreeNode
      val modalityState = ModalityState.stateForComponent(rootPane)
      coroutineScope.launch(modalityState.asContextElement()) {
        // createNodeDetailsPanel is a suspend function and runs in this coroutine. Only the
        // insertion is switched to the event thread.
        val form = createNodeDetailsPanel(selectedNode)
        withContext(Dispatchers.EDT) {
          fillRightPanel(form, this@ChangeLogPreviewDialog)
        }
        if (form != null) {
          val modalityState = ModalityState.stateForComponent(rootPane)
          // initWithLoading runs in its own coroutine, so the coroutine that inserted the form
          // finishes before the form has loaded. showDetailsPanel then revalidates the panel.
          coroutineScope.launch(modalityState.asContextElement()) {
            showDetailsPanel(form, this@ChangeLogPreviewDialog)
          }
        }
      }
    }
    rightPanel.revalidate()
    rightPanel.repaint()
  }

  /**
   * Acts only when a persistence unit name is set and the first changelog has a non-blank include
   * path. That path becomes the unit's default include changelog file.
   */
  private fun savePersistenceUnitIncludeChangeLog() {
    if (persistenceUnitName == null) return
    val changeLogModel = tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java).firstOrNull()?.userObject as? ChangeLogModel ?: return
    val includeChangeLogPath = changeLogModel.includeChangeLogPath
    if (!includeChangeLogPath.isNullOrBlank()) {
      getPersistenceUnit(persistenceUnitName)?.defaultIncludeChangeLogFile = includeChangeLogPath
    }
  }

  /**
   * Returns the configured unit with this name. A name other than "Default" that is not configured
   * gives null, and so does "Default" when the loader has no default unit.
   */
  private fun getPersistenceUnit(puName: String): PersistenceUnit? {
    val unitConfig = PersistenceUnitConfig.getInstance(project)
    val persistenceUnit = unitConfig.findByName(puName)
    // the "Default" unit is registered in the config on first use
    if (persistenceUnit == null && "Default" == puName) {
      val defaultPersistenceUnit = PersistenceUnitLoader.getInstance(project).getDefaultPersistenceUnit() ?: return null
      unitConfig.getPersistenceUnits().add(defaultPersistenceUnit)
      return defaultPersistenceUnit
    } else {
      return persistenceUnit
    }
  }

  /**
   * Applies the new type to every changelog except the first, which is index 0. With three
   * changelogs, indices 1 and 2 are updated. If the cached editor's extension is not among
   * newType's extensions, for example an "xml" editor when switching to a type without "xml", the
   * editor is dropped. The panel is then rebuilt so getTextEditor creates a new one.
   */
  fun updateFileType(newType: LiquibaseFileType) {
    val changeLogs = tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java).map {
      it.userObject as ChangeLogModel
    }
    if (changeLogs.size > 1) {
      changeLogs.subList(1, changeLogs.size).forEach { it.fileType = newType }
    }
    val currentEditorExtension = textEditor?.getTextEditor()?.file?.extension
    if (currentEditorExtension != null && !newType.fileExtensions.contains(currentEditorExtension)) {
      textEditor = null
      repaintRightPanel()
    }
  }

  fun saveToChangeLogs(): List<PsiFile> {
    // Settings are saved before anything else, even when the method later returns an empty list.
    saveSettings()

    val tag = changeLogs.values.firstOrNull() ?: return emptyList()
    // filterNot calls saveWithoutFile on each node. Clipboard and console targets are therefore
    // delivered here as a side effect and left out of the file writes.
    val changeLogNodes = tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java).filterNot { saveWithoutFile(it) }

    val propertyTags = tag.findSubTags("property").toList()

    val createInfoList = runWithPluginClassLoader {
      changeLogNodes.map { node ->
        val changeLogModel = node.userObject as ChangeLogModel
        // A file-target changelog without a file type exits the whole block with null. The method
        // then returns an empty list, and no file and no include tags are written.
        val fileType = changeLogModel.fileType ?: return@runWithPluginClassLoader null
        with(ChangeLogWriterEP.getInstance(project, fileType)) {
          writeChangeLogIntoFile(
            changeLogModel, getSourceFromTree(node, database),
            LiquibaseCreator.ObjectQuotingStrategy.QUOTE_ONLY_RESERVED_WORDS, propertyTags, database)
        }
      }.filter { it !is ErrorChangeLogCreationResult }
    } ?: return emptyList()
    // Error results were already dropped, so only successful writes contribute include entries.
    writeIncludeChangeLogs(createInfoList.mapNotNull { it.includeInfo })

    // The last created file is opened without taking focus. The return value lists every created
    // file.
    createInfoList.lastOrNull()?.file?.navigate(false)
    return createInfoList.mapNotNull { it.file }
  }

  /**
   * Clipboard and DatabaseConsole targets get the changelog text instead of a file: the clipboard in
   * the changelog's file type, the console as SQL. Returns false for the file save types.
   */
  private fun saveWithoutFile(node: DefaultMutableTreeNode): Boolean {
    val changeLogModel = node.userObject as ChangeLogModel
    val toConsole = changeLogModel.saveType == ChangeLogModel.SaveType.DatabaseConsole
    if (!toConsole && changeLogModel.saveType != ChangeLogModel.SaveType.Clipboard) return false
    // The console always receives SQL. The clipboard gets the changelog's own type, or XML when
    // none is set.
    val fileType = if (toConsole) LiquibaseFileType.SQL else changeLogModel.fileType ?: LiquibaseFileType.XML
    val text = runWithPluginClassLoader {
      // The text is always produced as XML first, then converted to the target type by that type's
      // writer.
      val xmlWriter = ChangeLogWriterEP.getInstance(project, LiquibaseFileType.XML) as XmlChangeLogWriter
      val xmlText = xmlWriter.getChangeLogText(xmlWriter.getSourceFromTree(node, database),
        LiquibaseCreator.ObjectQuotingStrategy.QUOTE_ONLY_RESERVED_WORDS)
      ChangeLogWriterEP.getInstance(project, fileType).convertXmlToCurrentType(xmlText, database)
    }
    if (toConsole) {
      // Connection order: the changelog's RDBMS store properties, then assignedDbProperties, then
      // dbProperties. The console opens only if the chosen properties have a URL, with an empty
      // user name when none is set.
      val dbProperties = (changeLogModel.dbConnection as? AbstractRdbmsStore)?.dbProperties ?: assignedDbProperties ?: dbProperties
      if (dbProperties?.url != null) OpenDbConsole.getInstance(project)?.openConsole(dbProperties.url!!, dbProperties.user ?: "", text)
    } else {
      Toolkit.getDefaultToolkit().systemClipboard.setContents(StringSelection(text), null)
    }
    // Returns true even when no console was opened, so the node is still left out of file writing.
    return true
  }

  private fun writeIncludeChangeLogs(includeChangeLogs: List<IncludeInfo>) {
    // Sorting by main changelog file name fixes the order of include insertions.
    val sortedChangeLogs = includeChangeLogs.sortedBy { it.mainChangeLog.name }
    // One map is shared by every addIncludeChangeLog call, and all the calls run inside one named
    // write command.
    val mainChangeLogToDirMap = LinkedHashMap<String, MutableSet<PsiDirectory>>()
    val command = WriteCommandAction.writeCommandAction(project)
      .withName(LiquibaseResourceBundle.message("changelog.command.addIncludeChangelogTags"))

    command.run<RuntimeException> {
      sortedChangeLogs.forEach {
        // The writer is chosen by the main changelog's extension, the text after its last dot. A
        // name without a dot gives the whole name.
        val changeLogWriterEP = ChangeLogWriterEP.getInstance(project, it.mainChangeLog.name.substringAfterLast("."))
        changeLogWriterEP.addIncludeChangeLog(it, mainChangeLogToDirMap)
      }
    }
  }

  /**
   * Stops at the first invalid changelog. errorField has already shown the message and selected
   * the node.
   */
  private fun validateTreeNodes(): Boolean {
    val changeLogNodes = tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java)
    changeLogNodes.forEach {
      if (!validateChangeLogNode(it)) return false
    }
    return true
  }

  protected open fun validateChangeLogNode(changeLogNode: DefaultMutableTreeNode): Boolean {
    val changeLogModel = changeLogNode.userObject as ChangeLogModel
    // Directory and file name are required only for file targets. The directory is checked first,
    // so a changelog missing both reports only the directory.
    if (changeLogModel.saveType !in arrayOf(ChangeLogModel.SaveType.Clipboard, ChangeLogModel.SaveType.DatabaseConsole)) {

      val changeLogDir = changeLogModel.getDirectoryAbsolutePath(project)
      if (changeLogDir.isBlank()) {
        return errorField(changeLogNode, changeLogDirRequiredMsg(changeLogModel), "directory")
      }
      if (changeLogModel.fileName.isBlank()) {
        return errorField(changeLogNode, changeLogNameRequiredMsg(changeLogDir), "fileName")
      }
    }
    return specificValidateChangeLogNode(changeLogNode)
  }

  /**
   * Every change set needs a non-blank id, then a non-blank author. The first failure selects that
   * change-set node. The id message names the changelog file and the author message names the
   * change set id.
   */
  protected open fun specificValidateChangeLogNode(changeLogNode: DefaultMutableTreeNode): Boolean {
    val changeLogModel = changeLogNode.userObject as ChangeLogModel
    val changeSetNodes = changeLogNode.getChildrenNodeByUserObjectType(ChangeSetModel::class.java)
    changeSetNodes.forEach { changeSetNode ->
      val changeSetModel = (changeSetNode.userObject) as ChangeSetModel
      if (changeSetModel.id.isBlank()) {
        val message = LiquibaseResourceBundle.message("change.set.field.is.required", "Id", changeLogModel.fileName)
        return errorField(changeSetNode, message, "id")
      }
      if (changeSetModel.author.isBlank()) {
        val message = LiquibaseResourceBundle.message("change.set.field.is.required", "Author", changeSetModel.id)
        return errorField(changeSetNode, message, "author")
      }
    }
    return true
  }

  /**
   * Overridable so subclasses can word these messages differently.
   */
  protected open fun changeLogNameRequiredMsg(changeLogDir: String): String {
    return LiquibaseResourceBundle.message("change.log.field.is.required", "File name", changeLogDir)
  }

  protected open fun changeLogDirRequiredMsg(changeLogModel: ChangeLogModel): String {
    return LiquibaseResourceBundle.message("change.log.field.is.required", "Directory", changeLogModel.fileName)
  }

  /**
   * Selecting the node fires the tree selection listener and rebuilds the right panel. Focusing
   * the field is queued with invokeLater and uses whichever form is in the panel when the runnable
   * runs. Always returns false so validators can return its result directly.
   */
  private fun errorField(changeLogNode: DefaultMutableTreeNode, @NlsContexts.DialogMessage errorMsg: String, propertyId: String): Boolean {
    setErrorText(errorMsg)
    tree.selectionPath = TreePath(changeLogNode.path)
    ApplicationManager.getApplication().invokeLater {
      val components = rightPanel.components
      val currentSimplePanel = getCurrentSimplePanel(components)
      if (currentSimplePanel != null) {
        val field = currentSimplePanel.getField(propertyId)
        if (field != null) {
          field.requestFocus()
        }
      }
    }
    return false
  }

  /**
   * Depth-first search in component order. It returns the first SimplePropertyForm found,
   * descending into nested containers.
   */
  private fun getCurrentSimplePanel(components: Array<Component>): SimplePropertyForm<*>? {
    components.forEach {
      if (it is SimplePropertyForm<*>) return it
      if (it is Container) {
        val currentSimplePanel = getCurrentSimplePanel(it.components)
        if (currentSimplePanel != null) return currentSimplePanel
      }
    }
    return null
  }

  override fun doOKAction() {
    if (!okAction.isEnabled) return
    // The open form saves its edits into the models first, so validation sees the current values.
    val panel = rightPanel.components.filterIsInstance<InitLoadingPanel>().firstOrNull()
    panel?.saveChanges()
    if (!validateTreeNodes()) return
    // The existing-file prompt is skipped when generating into the selected editor.
    if (!isGenerateToSelectedEditor) {

      val changeLogNodes = tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java)

      // Only changelogs with at least one ChangeModel anywhere below them are considered; the true
      // flag makes the search recursive. getOrCreateDir may create the directory as a side effect.
      val existChangeLogFiles = changeLogNodes.filter { changeLogNode ->
        changeLogNode.getChildrenNodeByUserObjectType(ChangeModel::class.java, true).isNotEmpty()
      }.mapNotNull { changeLogNode ->
        val changeLogModel = changeLogNode.userObject as ChangeLogModel
        if (changeLogModel.saveType in arrayOf(ChangeLogModel.SaveType.Clipboard, ChangeLogModel.SaveType.DatabaseConsole))
          null
        else
          FileUtils.getOrCreateDir(changeLogModel.getDirectoryAbsolutePath(project), project)?.findFile(getFileNameWithExt(changeLogModel.fileName))
      }

      if (existChangeLogFiles.isNotEmpty()) {
        // Existing file paths are listed as <li> items inside the localized message. Answering No
        // keeps the dialog open; any other answer goes on to close.
        val msg = existChangeLogFiles.joinToString("\n") { "<li>${it.virtualFile.path}</li>" }
        val message = LiquibaseResourceBundle.message("db.change.log.files.already.exists", msg)
        val yesNoDialog = Messages.showYesNoDialog(message, LiquibaseResourceBundle.message("append.changes"), Messages.getQuestionIcon())
        if (yesNoDialog == Messages.NO) return
      }
    }
    // Exit code 0 is DialogWrapper's OK exit code.
    close(0)
  }

  /**
   * Appends the dialog-wide extension unless the name already ends with it. With "xml",
   * "db.changelog" becomes "db.changelog.xml", while "a.xml" stays unchanged.
   */
  private fun getFileNameWithExt(fileName: String): String {
    return if (!fileName.endsWith(".${getFileExt()}")) {
      "$fileName.${getFileExt()}"
    } else {
      fileName
    }
  }

  protected open fun getFileExt(): String {
    // Uses the first extension of the first changelog's type, or "xml" when there is none.
    return fileType?.fileExtensions?.first() ?: "xml"
  }

  /**
   * The editor is created once, with the extension current at that moment. XML source is
   * reformatted under a read action, other types are used as they are, and a null source is passed
   * on as null.
   */
  suspend fun getTextEditor(source: String?): PreviewTextEditor {
    if (textEditor == null) {
      textEditor = edtWriteAction { PreviewTextEditor.create(project, getFileExt()) }
    }
    val reformattedSource = when (fileType) {
      LiquibaseFileType.XML -> source?.let { readAction { XmlHelper.reformatXmlSource(project, it) } }
      else -> source
    }
    edtWriteAction { textEditor!!.setText(reformattedSource) }
    return textEditor!!
  }

  override fun dispose() {
    super.dispose()
    textEditor?.dispose()
  }

  suspend fun collectChangeSetSource(node: DefaultMutableTreeNode, fileType: LiquibaseFileType? = null): String? {
    // An explicit fileType overrides the dialog's. Without either, the result is null. The source
    // is built under a read action with the version supplied by LiquibaseCommandManager.
    val fileType = fileType ?: this.fileType ?: return null
    return readAction {
      LiquibaseCommandManager.getInstance(project).computeWithVersion { version ->
        ChangeLogWriterEP.getInstance(project, fileType).collectChangeSetSource(node, database, version)
      }
    }
  }

  suspend fun collectChangeSource(model: ChangeModel): String? {
    // Always uses the dialog's file type and returns null when there is none.
    val fileType = this.fileType ?: return null
    return readAction {
      LiquibaseCommandManager.getInstance(project).computeWithVersion { version ->
        ChangeLogWriterEP.getInstance(project, fileType).collectChangeSource(model, database, version)
      }
    }
  }

  fun getProject(): Project {
    return project
  }

  override fun getDimensionServiceKey(): String? {
    // A fixed key under which the dialog's size and position are remembered between openings.
    return "com.intellij.jpa.jpb.model.ui.liquibase.ChangeLogPreviewDialog"
  }

  override fun getConfigurableName(): String {
    return LiquibaseResourceBundle.message("diffChanges.configurable.title")
  }

  companion object {
    /**
     * These keys are published by the tree panel's data provider in loadMainPanel, so toolbar
     * actions can reach the tree, the dialog and the editor flag.
     */
    val CHANGE_LOG_TREE_KEY: DataKey<ChangeLogTree> = DataKey.create<ChangeLogTree>("changeLogTree")

    val CHANGE_LOG_DIALOG: DataKey<ChangeLogPreviewDialog> = DataKey.create<ChangeLogPreviewDialog>("changeLogDialog")

    val GENERATE_TO_SELECTED_EDITOR_KEY: DataKey<Boolean> = DataKey.create<Boolean>("generateToSelectedEditor")
  }
}

/**
 * A single instance, shared by every dialog constructed without its own settings.
 */
val defaultPreviewDialogSettings: PreviewDialogSettings = PreviewDialogSettings()
