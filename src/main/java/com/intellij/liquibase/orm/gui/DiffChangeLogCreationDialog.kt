/*
 * Collects the two sides of a Liquibase changelog diff and exposes them through the
 * ChangeLogCreationInfo getters. The source is a database connection or a persistence unit model,
 * and the target is a database connection or a snapshot file. Radio-button listeners switch a
 * CardPanel on each side to the matching input, and a checkbox for saving a default connection
 * appears only for the model-to-database case. Previous choices are restored from
 * DiffGenerationConfig while the center panel is built, and initByActionEvent can then override
 * them from the action context. doValidate checks the chosen inputs, doOKAction finishes on a
 * coroutine scope that dispose cancels, and commit writes the choices back into the same config
 * objects.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.icons.AllIcons
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.jpa.jpb.model.action.StructureKeys
import com.intellij.jpa.jpb.model.action.creation.EventDataProviderEP
import com.intellij.jpa.jpb.model.action.getActionOrmEntities
import com.intellij.jpa.jpb.model.config.JpbDataSourceConfig
import com.intellij.jpa.jpb.model.config.PersistenceUnitConfig
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.help.JpaHelpConstants
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.jpa.jpb.model.ui.StudioMigPanel
import com.intellij.jpa.jpb.model.ui.component.DataSourceField
import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.jpa.jpb.model.ui.getSelectedItemTyped
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.jpa.jpb.model.util.module
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.LiquibaseCoroutineScopeHolder
import com.intellij.liquibase.orm.LiquibaseSnapshotHelper
import com.intellij.liquibase.orm.LiquibaseSnapshotWrapper
import com.intellij.liquibase.orm.PersistenceUnitField
import com.intellij.liquibase.orm.config.ChangelogDiffType
import com.intellij.liquibase.orm.config.DiffGenerationConfig
import com.intellij.liquibase.orm.extension.OrmDiffModelProvider
import com.intellij.liquibase.orm.gui.settings.db.LiquibaseConfigurable
import com.intellij.liquibase.orm.util.SqlActionUtils
import com.intellij.liquibase.orm.util.isDiffSupported
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.readAction
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.ex.FileTextFieldImpl
import com.intellij.openapi.fileChooser.ex.LocalFsFinder
import com.intellij.openapi.fileChooser.impl.FileChooserFactoryImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.TextBrowseFolderListener
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.GlobalSearchScopesCore
import com.intellij.ui.ColoredListCellRenderer
import com.intellij.ui.ContextHelpLabel
import com.intellij.ui.LayeredIcon
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBRadioButton
import com.intellij.ui.components.fields.ExtendableTextComponent
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.components.panels.VerticalLayout
import com.intellij.util.ui.JBFont
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.xml.util.XmlStringUtil
import java.awt.CardLayout
import java.awt.Component
import java.awt.Dimension
import java.awt.event.ActionEvent
import java.awt.event.ActionListener
import java.nio.file.Paths
import javax.swing.ButtonGroup
import javax.swing.Icon
import javax.swing.JCheckBox
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JPanel
import javax.swing.ListSelectionModel
import kotlin.comparisons.compareBy
import kotlin.io.path.relativeTo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.miginfocom.layout.AC
import net.miginfocom.layout.CC

/**
 * Implements ChangeLogCreationInfo, so the overridden getters such as getSourceDiffType and
 * getTargetDbProperties are how callers read the result after the dialog closes.
 */
open class DiffChangeLogCreationDialog(project: Project) : HDialogWrapper(project), ChangeLogCreationInfo {
    /**
     * Resolves snapshot paths into LiquibaseSnapshotWrapper objects and filters the file chooser;
     * a path it cannot resolve counts as an invalid snapshot in validation.
     */
    private val myLiquibaseSnapshotHelper = LiquibaseSnapshotHelper.getInstance(project)
    /**
     * Project-level store for the last used diff types and values; applySettingsValues reads it
     * and saveUserSettings writes it.
     */
    private val diffGeneratorConfig = DiffGenerationConfig.getInstance(project)
    internal val persistenceUnitConfig = PersistenceUnitConfig.getInstance(project)
    protected val dataSourceConfig: JpbDataSourceConfig = JpbDataSourceConfig.getInstance(project)
    private lateinit var mainPanel: StudioMigPanel
    private val sourceDbBtn = JBRadioButton(LiquibaseResourceBundle.message("db"))
    private val sourceModelBtn = JBRadioButton(LiquibaseResourceBundle.message("model"))
    private val targetDbBtn = JBRadioButton(LiquibaseResourceBundle.message("db"))
    private val targetSnapshotBtn = JBRadioButton(LiquibaseResourceBundle.message("snapshot"))
    val sourceModelField = PersistenceUnitField(project)
    /**
     * Each data source is passed to the predicate, which calls isDiffSupported with the JPA
     * framework; the target field is built the same way.
     */
    private val sourceDbField = DataSourceField(project, isDiffSupported = { isDiffSupported(JpaOrmFramework, it) })
    val targetDbField = DataSourceField(project, isDiffSupported = { isDiffSupported(JpaOrmFramework, it) })
    /**
     * Receives the persistence unit selected in sourceModelField when the dialog is constructed,
     * before sourceModelField.init() runs in createCenterPanel, so the typed selection may be
     * null.
     */
    val diffScopeComboBox =
        DiffScopeComboBox(project, sourceModelField.field.getSelectedItemTyped<OrmUnit?>())
    protected val defaultDbConnectionCheckBox = JCheckBox().apply {
        text = LiquibaseResourceBundle.message("default.connection.persistence.unit")
    }
    /**
     * Root directory of scratch files; snapshot lists sort files under it last and label them as
     * scratch files instead of showing a path.
     */
    private val scratchDir = Paths.get(ScratchFileService.getInstance().getRootPath(ScratchRootType.getInstance()))
    /**
     * Each snapshot field builds its own lazily loaded list of project snapshot files.
     */
    private val sourceSnapshotField = createSnapshotField()
    private val targetSnapshotField = createSnapshotField()
    private val updateSourceFieldChangeListener = UpdateSourceFieldChangeListener()
    private val updateTargetFieldChangeListener = UpdateTargetFieldChangeListener()
    /**
     * Child scope for the OK flow and model syncing; dispose cancels it, so pending jobs stop when
     * the dialog closes.
     */
    private val coroutineScope = LiquibaseCoroutineScopeHolder.childScope(project, "DiffChangeLogCreationDialog")
    private val sourceFieldPanel = CardPanel()
    private val targetFieldPanel = CardPanel()

    /**
     * Puts a small description label above a CardLayout; show switches the visible card and
     * rewrites the label, so the two always match.
     */
    private class CardPanel : BorderLayoutPanel(0, 4) {
        val cardLayout = CardLayout()
        val cardPanel = JPanel(cardLayout)
        val descriptionLabel = JBLabel()

        init {
            descriptionLabel.setCopyable(true)
            descriptionLabel.setAllowAutoWrapping(true)
            descriptionLabel.foreground = UIUtil.getContextHelpForeground()
            // On macOS the description font drops by two points, for example from 13 to 11.
            if (SystemInfo.isMac) {
                val font = descriptionLabel.font
                val size = font.size2D
                val smallFont = font.deriveFont(size - 2)
                descriptionLabel.font = smallFont
            }
            addToTop(descriptionLabel)
            addToCenter(cardPanel)
        }

        fun addToCard(component: Component, name: String) {
            cardPanel.add(component, name)
        }

        fun show(name: String) {
            cardLayout.show(cardPanel, name)
            descriptionLabel.text = when (name) {
                DB_CARD_NAME -> LiquibaseResourceBundle.message("select.db.connection")
                MODEL_CARD_NAME -> LiquibaseResourceBundle.message("select.persistence.unit")
                else -> LiquibaseResourceBundle.message("select.snapshot.file")
            }
        }
    }

    /**
     * Property initializers run before this block in declaration order, so every field that
     * createCenterPanel uses already exists when init() builds the content.
     */
    init {
        title = LiquibaseResourceBundle.message("diff.database.change.log")
        isResizable = false
        init()
    }

    /**
     * Reserves room for the field's action buttons inside a 400-pixel cell: with two action ids
     * the combo box gets at most 400 - 2 * 30 = 340 pixels.
     */
    protected fun initDbField(dbField: DataSourceField) {
        dbField.initItems()
        val dbFieldWidth = CELL_WIDTH - dbField.actionIds.size * DB_FIELD_ACTION_BTN_WIDTH
        dbField.field.maximumSize = Dimension(dbFieldWidth, Int.MAX_VALUE)
    }

    override fun createCenterPanel(): JComponent {
        initDbField(sourceDbField)
        initDbField(targetDbField)
        sourceModelField.init()
        // The source snapshot field starts at the project directory, or empty if none is found;
        // the target field prefers the saved snapshot path first.
        sourceSnapshotField.text = ProjectUtil.guessProjectDir(project)?.path ?: ""
        targetSnapshotField.text = diffGeneratorConfig.targetSnapshotValue ?: ProjectUtil.guessProjectDir(project)?.path ?: ""
        // Card names here must match the constants passed to CardPanel.show; a mismatch would show
        // nothing for that choice.
        sourceFieldPanel.addToCard(RefreshableDataSourceField.wrapToRefreshableIfNeeded(sourceDbField), DB_CARD_NAME)
        sourceFieldPanel.addToCard(sourceModelField, MODEL_CARD_NAME)
        sourceFieldPanel.addToCard(sourceSnapshotField, SNAPSHOT_CARD_NAME)
        targetFieldPanel.addToCard(RefreshableDataSourceField.wrapToRefreshableIfNeeded(targetDbField), DB_CARD_NAME)
        targetFieldPanel.addToCard(targetSnapshotField, SNAPSHOT_CARD_NAME)
        // Listeners are attached before applySettingsValues, because its doClick calls rely on
        // them to show the right cards and update the checkbox.
        sourceDbBtn.addActionListener(updateSourceFieldChangeListener)
        sourceModelBtn.addActionListener(updateSourceFieldChangeListener)
        targetDbField.field.addActionListener(TargetDbActionListener())
        sourceModelField.addActionListener(SourceModelActionListener())
        targetDbBtn.addActionListener(updateTargetFieldChangeListener)
        targetSnapshotBtn.addActionListener(updateTargetFieldChangeListener)
        applySettingsValues()
        // Columns 0 and 2 each take half of the width, and column 1 holds the diff icon, which
        // spans five rows between the source and target columns.
        val ac = AC().index(0).grow().size("50%").index(2).grow().size("50%")
        mainPanel = StudioMigPanel(columnConstraints = ac).apply {
            add(createTitleLabel(LiquibaseResourceBundle.message("diff.source.title")))
            add(
                JBLabel(AllIcons.Actions.Diff),
                CC().spanY(5).gapLeft("10px").gapRight("10px")
            )
            add(createTitleLabel(LiquibaseResourceBundle.message("diff.target.title")), CC().wrap())
            add(
                createDescriptionPanel(
                    LiquibaseResourceBundle.message("diff.source.description.title"),
                    LiquibaseResourceBundle.message("diff.source.description")
                ),
                CC().grow()
            )
            add(
                createDescriptionPanel(
                    LiquibaseResourceBundle.message("diff.target.description.title"),
                    LiquibaseResourceBundle.message("diff.target.description")
                ),
                CC().grow().wrap()
            )
            add(createSourceRadioBtnPanel())
            add(createTargetRadioBtnPanel(), CC().wrap())
            add(sourceFieldPanel, CC().grow().minWidth("400px"))
            add(targetFieldPanel, CC().grow().minWidth("400px").wrap())
            add(BorderLayoutPanel(10, 4).apply {
                addToLeft(JBLabel(LiquibaseResourceBundle.messageWithColon("scope")))
                addToCenter(diffScopeComboBox)
            }, CC().gapLeft("3px").width("100%"))
            add(defaultDbConnectionCheckBox, CC().gapLeft("5px").wrap())
        }
        return mainPanel
    }

    /**
     * doClick both selects a button and fires its listeners, so the cards and checkbox state
     * follow the restored settings. Any saved source type other than DB falls back to the model
     * button, and any target type other than SNAPSHOT falls back to DB.
     */
    protected fun applySettingsValues() {
        if (diffGeneratorConfig.sourceDiffType == ChangelogDiffType.DB) {
            sourceDbBtn.doClick()
        } else {
            sourceModelBtn.doClick()
        }

        if (diffGeneratorConfig.targetDiffType == ChangelogDiffType.SNAPSHOT) {
            targetSnapshotBtn.doClick()
        } else {
            targetDbBtn.doClick()
        }
        sourceDbField.selectByDataSourceId(diffGeneratorConfig.sourceDbValue)
        sourceModelField.selectByPersistenceName(diffGeneratorConfig.sourceModelValue)
        diffGeneratorConfig.sourceSnapshotValue?.let { sourceSnapshotField.text = it }
        // The saved target database is restored only when the source is not the model.
        if (!sourceModelBtn.isSelected) {
            targetDbField.selectByDataSourceId(diffGeneratorConfig.targetDbValue)
        }
        diffGeneratorConfig.targetSnapshotValue?.let { targetSnapshotField.text = it }
    }

    /**
     * Applies the invoking action's context after the saved settings, so the context wins: an ORM
     * unit or the module of a PSI element selects the model source, and an RDBMS store from the
     * event selects the target database.
     */
    fun initByActionEvent(e: AnActionEvent) {
        val ormUnit = e.getData(StructureKeys.ORM_UNIT)
        // selectedUnit holds the result of selectByPersistenceName; when there is no ORM unit, or
        // that result is null, the module of the event's PSI element is tried instead.
        val selectedUnit = ormUnit?.let {
            sourceModelBtn.doClick()
            sourceModelField.selectByPersistenceName(it.name)
        }
        if (selectedUnit == null) {
            val psiElement = e.getData(CommonDataKeys.PSI_ELEMENT)
            psiElement?.module?.let {
                sourceModelBtn.doClick()
                sourceModelField.selectByModule(it)
            }
        }
        val targetDataStore = EventDataProviderEP.AGGREGATOR_NOT_DEFAULT.getRdbmsDataStore(e)
        if (targetDataStore != null) {
            targetDbBtn.doClick()
            targetDbField.selectByDataSourceId(targetDataStore.id)
            // When the current editor is a database console, the target connection is locked to
            // that store.
            if (SqlActionUtils.isCurrentEditorDbConsole(project)) {
                targetDbField.isEnabled = false
            }
        }
        // If the action carries entities of supported frameworks, the scope narrows to those
        // entities and the source switches to the model.
        val selectedEntities = e.getActionOrmEntities(OrmDiffModelProvider.getSupportedFrameworks(project))
        if (selectedEntities.isNotEmpty()) {
            setSearchScope(DiffScope.SelectedEntities, selectedEntities)
            sourceModelBtn.doClick()
        }
    }

    /**
     * Builds a path field that has completion, a browse button for single files, and a drop-down
     * that lists the snapshot files found in the project.
     */
    private fun createSnapshotField(): TextFieldWithBrowseButton {
        // The arguments allow choosing files only: no folders, jars, jar contents or multiple
        // selection.
        val descriptor = FileChooserDescriptor(
            true,
            false,
            false,
            false,
            false,
            false
        )
            .withShowHiddenFiles(false)
            .withTreeRootVisible(true)
            .withFileFilter {
                // Only files for which the snapshot helper reports a database short name can be
                // picked.
                myLiquibaseSnapshotHelper.getDbShortName(it) != null
            }.apply {
                isForcedToUseIdeaFileChooser = true
            }
        val extendableTextField = ExtendableTextField()
        val searchHelper = LiquibaseSnapshotHelper.getInstance(project)
        // Computed once, on the first popup opening. The search covers the project scope plus the
        // scratch directory if it exists in the VFS.
        val allSnapshotFiles = lazy {
            var scope = GlobalSearchScope.projectScope(project)
            VfsUtil.findFile(scratchDir, true)?.let {
                scope = scope.union(GlobalSearchScopesCore.directoryScope(project, it, true))
            }
            searchHelper.findAllSnapshotFiles(scope).map { it.snapshotFile }.sortedWith(
                compareBy(
                    { Paths.get(it.path).parent == scratchDir },
                    { Paths.get(it.path).parent },
                    { it.path })
            )
        }
        val allSnapshotsExtension =
            ExtendableTextComponent.Extension.create(
                AllIcons.General.ArrowDown,
                LiquibaseResourceBundle.message("show.project.snapshots")
            ) {
                // Picking an entry replaces the field text with the file's local path.
                JBPopupFactory.getInstance().createPopupChooserBuilder(allSnapshotFiles.value)
                    .setSelectionMode(ListSelectionModel.SINGLE_SELECTION)
                    .setRenderer(SnapshotFileRenderer())
                    .setItemChosenCallback {
                        extendableTextField.text = Paths.get(it.path).toString()
                    }
                    .setMinSize(Dimension(extendableTextField.width, -1))
                    .createPopup().showUnderneathOf(extendableTextField)
            }
        // FileTextFieldImpl adds local-path completion filtered by the same descriptor, and it is
        // tied to the dialog's disposable.
        val snapshotFileField = FileTextFieldImpl(
            extendableTextField,
            LocalFsFinder(),
            LocalFsFinder.FileChooserFilter(descriptor, true),
            FileChooserFactoryImpl.getMacroMap(), disposable
        ).field
        return object : TextFieldWithBrowseButton(snapshotFileField) {}.apply {
            addBrowseFolderListener(
                TextBrowseFolderListener(
                    descriptor
                )
            )
            setButtonIcon(AllIcons.General.OpenDiskHover)
            (textField as? ExtendableTextField)?.addExtension(allSnapshotsExtension)
        }
    }

    /**
     * Shows the file name followed by a grey location: a scratch label with a layered scratch icon
     * for files in the scratch root, and otherwise the parent directory relative to the project
     * directory. For example, /w/app/db/s.json in project /w/app shows as "db".
     */
    inner class SnapshotFileRenderer : ColoredListCellRenderer<VirtualFile>() {
        override fun customizeCellRenderer(
            list: JList<out VirtualFile>,
            file: VirtualFile?,
            index: Int,
            selected: Boolean,
            hasFocus: Boolean
        ) {
            if (file == null) return
            append(file.name)
            val directory = Paths.get(file.path).parent
            var customIcon: Icon = AllIcons.FileTypes.Json
            var directoryStr: String = Paths.get(file.path).parent.toString()
            if (directory == scratchDir) {
                directoryStr = LiquibaseResourceBundle.message("scratch.file")
                customIcon = LayeredIcon.create(customIcon, AllIcons.Actions.Scratch)
            } else {
                // Without a guessable project directory, the absolute parent path is kept.
                ProjectUtil.guessProjectDir(project)?.let {
                    directoryStr = Paths.get(file.path).parent.relativeTo(Paths.get(it.path)).toString()
                }
            }
            append(" $directoryStr", SimpleTextAttributes.GRAY_ATTRIBUTES)
            icon = customIcon
        }
    }

    /**
     * The ButtonGroup keeps the two target buttons mutually exclusive; the source panel below does
     * the same for its pair.
     */
    private fun createTargetRadioBtnPanel(): Component {
        val buttonGroup = ButtonGroup()
        buttonGroup.add(targetDbBtn)
        buttonGroup.add(targetSnapshotBtn)

        return JPanel(VerticalLayout(4)).apply {
            add(targetDbBtn)
            add(targetSnapshotBtn)
        }
    }


    private fun createSourceRadioBtnPanel(): Component {
        val buttonGroup = ButtonGroup()
        buttonGroup.add(sourceDbBtn)
        buttonGroup.add(sourceModelBtn)

        return JPanel(VerticalLayout(4)).apply {
            add(sourceDbBtn)
            add(sourceModelBtn)
        }
    }

    /**
     * Puts the title in a label wrapped in HTML, with a context-help icon on the right that shows
     * the longer description.
     */
    private fun createDescriptionPanel(
        @NlsContexts.Label title: String, @NlsContexts.Tooltip description: String
    ): Component {
        val descriptionLabel = JBLabel()
        descriptionLabel.text = XmlStringUtil.wrapInHtml(title)
        return BorderLayoutPanel(10, 0)
            .also {
                it.addToCenter(descriptionLabel)
                it.addToRight(ContextHelpLabel.create(description))
            }
    }

    /**
     * Section headings use a bold 16-point label font.
     */
    private fun createTitleLabel(@NlsContexts.Label title: String): JBLabel = JBLabel(title).apply {
        font = JBFont.create(JBUI.Fonts.label(16f).asBold())
    }

    override fun getConfigurableName(): String? = LiquibaseConfigurable.DISPLAY_NAME

    override fun getHelpId(): String {
        return JpaHelpConstants.PluginDoc.generalDifferentialScriptsGenerationFlow
    }

    /**
     * The checkbox for saving a default connection only makes sense when a persistence unit is
     * compared with a database, so it is shown only for model source plus DB target.
     */
    private fun updateDefaultDbConnectionUiState() {
        defaultDbConnectionCheckBox.isVisible = sourceModelBtn.isSelected && targetDbBtn.isSelected
        if (defaultDbConnectionCheckBox.isVisible) {
            // Reselect the current unit so that the selection listeners fire again
            val selectedItem = sourceModelField.field.selectedItem
            sourceModelField.field.selectedItem = null
            sourceModelField.field.selectedItem = selectedItem
        }
    }

    override fun getPersistenceUnit(): OrmUnit? {
        return sourceModelField.persistenceUnit
    }


    override fun getDiffScope(): DiffScope {
        // Falls back to AllPlaces when the scope combo box has no typed selection.
        return diffScopeComboBox.childComponent.getSelectedItemTyped() ?: DiffScope.AllPlaces
    }


    fun getSourceDbValue(): AbstractRdbmsStore {
        // The unchecked cast throws if nothing is selected, so this must only be called for a DB
        // source that has passed doValidate.
        return sourceDbField.getSelectedDataSource() as AbstractRdbmsStore
    }

    fun getSourceSnapshotValue(): LiquibaseSnapshotWrapper {
        // The !! throws when the path cannot be resolved; validateSnapshotField rejects such paths
        // first, but only for a side whose type is SNAPSHOT.
        return convertPathToSnapshotWrapper(sourceSnapshotField.text.trim())!!
    }


    fun getTargetDbValue(): AbstractRdbmsStore? {
        // The safe cast returns null instead of throwing when the selection is missing or is not
        // an RDBMS store.
        return targetDbField.field.getSelectedItemTyped<Any?>() as? AbstractRdbmsStore
    }

    fun getTargetSnapshotValue(): LiquibaseSnapshotWrapper {
        return convertPathToSnapshotWrapper(targetSnapshotField.text.trim())!!
    }

    /**
     * For a DB target without a selected store the result is null; any other diff type also gives
     * null.
     */
    override fun getTargetDbProperties(): DbProperties? {
        return when (getTargetDiffType()) {
            ChangelogDiffType.DB -> getTargetDbValue()?.dbProperties
            ChangelogDiffType.SNAPSHOT -> getTargetSnapshotValue().createDbProperties()
            else -> null
        }
    }

    override fun getSourceDbProperties(): DbProperties? {
        // A MODEL source falls into the else branch and yields null properties.
        return when (getSourceDiffType()) {
            ChangelogDiffType.DB -> getSourceDbValue().dbProperties
            ChangelogDiffType.SNAPSHOT -> getSourceSnapshotValue().createDbProperties()
            else -> null
        }
    }

    private fun convertPathToSnapshotWrapper(path: String): LiquibaseSnapshotWrapper? {
        return myLiquibaseSnapshotHelper.createSnapshotWrapper(path)
    }

    /**
     * DB when the database radio button is selected, MODEL otherwise.
     */
    override fun getSourceDiffType(): ChangelogDiffType {
        return if (sourceDbBtn.isSelected) ChangelogDiffType.DB else ChangelogDiffType.MODEL
    }

    open fun getTargetDiffType(): ChangelogDiffType {
        return if (targetSnapshotBtn.isSelected) ChangelogDiffType.SNAPSHOT else ChangelogDiffType.DB
    }


    /**
     * Checks run in a fixed order and the first failure is returned, so a database-to-snapshot
     * pair is rejected before any field is inspected. An inactive connection is reported on its
     * own component, so the error is shown next to that field.
     */
    override fun doValidate(): ValidationInfo? {
        val sourceDiffType = getSourceDiffType()
        val targetDiffType = getTargetDiffType()
        if (sourceDiffType == ChangelogDiffType.DB && targetDiffType == ChangelogDiffType.SNAPSHOT) {
            return ValidationInfo(LiquibaseResourceBundle.message("db.to.snapshot.diff.unavailable"))
        }
        if (sourceDiffType == ChangelogDiffType.DB) {
            val selectedDataSource = sourceDbField.getSelectedDataSource()
            if (selectedDataSource == null) {
                return createRequiredValidateInfo(JpaModelBundle.message("db.connection"))
            }
            if (!selectedDataSource.isValid()) {
                return ValidationInfo(
                    LiquibaseResourceBundle.message("db.connection.is.inactive"), sourceDbField.childComponent
                )
            }
        }
        if (targetDiffType == ChangelogDiffType.DB) {
            val selectedDataSource = targetDbField.getSelectedDataSource()
            if (selectedDataSource == null) {
                return createRequiredValidateInfo(JpaModelBundle.message("db.connection"))
            }
            if (!selectedDataSource.isValid()) {
                return ValidationInfo(
                    LiquibaseResourceBundle.message("db.connection.is.inactive"), targetDbField.childComponent
                )
            }
        }
        if (sourceDiffType == ChangelogDiffType.SNAPSHOT) {
            validateSnapshotField(sourceSnapshotField)?.let { return it }
        }
        if (targetDiffType == ChangelogDiffType.SNAPSHOT) {
            validateSnapshotField(targetSnapshotField)?.let { return it }
        }
        // A scope of selected entities needs at least one entity chosen in the combo box.
        if (getDiffScope() == DiffScope.SelectedEntities && diffScopeComboBox.selectedEntities.isEmpty()) {
            return ValidationInfo(JpaModelBundle.message("select.at.least.one.entity"), diffScopeComboBox)
        }
        return super.doValidate()
    }

    /**
     * Runs off the EDT under the dialog's modality. If the chosen persistence unit has no
     * entities, the user is asked whether to recalculate it; answering no returns early, so the
     * dialog stays open with nothing saved.
     */
    override fun doOKAction() {
        coroutineScope.launch(ModalityState.stateForComponent(rootPane).asContextElement()) {
            val puIsEmpty = readAction { sourceModelField.isSelectedPersistenceUnitEmpty() }
            if (puIsEmpty) {
                val isUpdatePersistenceUnit = withContext(Dispatchers.EDT) {
                    val msg = JpaModelBundle.message("selected.persistence.unit.does.not.contain.entities")
                    Messages.showYesNoDialog(
                        this@DiffChangeLogCreationDialog.contentPanel,
                        JpaModelBundle.message("do.u.want.to.recalculate.the.persistence.unit"),
                        msg, AllIcons.General.QuestionDialog
                    ) == Messages.OK
                }

                if (!isUpdatePersistenceUnit) {
                    return@launch
                }
                // Reloads the persistence unit items inside a read action before the settings are
                // saved.
                readAction {
                    sourceModelField.updatePersistenceUnitItems()
                }
            }
            // commit and closing happen back on the EDT, after any recalculation, so the saved
            // settings reflect the refreshed unit.
            withContext(Dispatchers.EDT) {
                commit()
                super.doOKAction()
            }
        }
    }

    /**
     * Works on trimmed text: blank text gives a required-field error, and a path the snapshot
     * helper cannot wrap gives an invalid-path error.
     */
    private fun validateSnapshotField(snapshotField: TextFieldWithBrowseButton): ValidationInfo? {
        val snapshotPath = snapshotField.text.trim()
        if (snapshotPath.isEmpty()) {
            return createRequiredValidateInfo(LiquibaseResourceBundle.message("snapshot"))
        }
        if (convertPathToSnapshotWrapper(snapshotPath) == null) {
            return ValidationInfo(LiquibaseResourceBundle.message("invalid.snapshot.path"))
        }
        return null
    }

    private fun createRequiredValidateInfo(fieldName: String) =
        ValidationInfo(JpaModelBundle.message("field.required", fieldName))

    /**
     * Saving the user settings is the only step that commit performs.
     */
    override fun commit() {
        saveUserSettings()
    }

    /**
     * Stores both diff types, but only the value for each chosen type, so values for the other
     * types keep what they held before. For example, a DB target leaves the saved target snapshot
     * path untouched.
     */
    private fun saveUserSettings() {
        val sourceDiffType = getSourceDiffType()
        diffGeneratorConfig.sourceDiffType = sourceDiffType
        val targetDiffType = getTargetDiffType()
        diffGeneratorConfig.targetDiffType = targetDiffType
        when (sourceDiffType) {
            ChangelogDiffType.DB -> diffGeneratorConfig.sourceDbValue = getSourceDbValue().id
            ChangelogDiffType.SNAPSHOT -> diffGeneratorConfig.sourceSnapshotValue = sourceSnapshotField.text
            ChangelogDiffType.MODEL -> diffGeneratorConfig.sourceModelValue = sourceModelField.persistenceUnitName
        }
        if (targetDiffType == ChangelogDiffType.DB) {
            diffGeneratorConfig.targetDbValue = getTargetDbValue()?.id
        } else if (targetDiffType == ChangelogDiffType.SNAPSHOT) {
            diffGeneratorConfig.targetSnapshotValue = targetSnapshotField.text
        }

        // The default connection for the persistence unit is saved only while the checkbox is both
        // shown and ticked; the stored id is null if no target store is selected.
        if (defaultDbConnectionCheckBox.isVisible && defaultDbConnectionCheckBox.isSelected) {
            getPersistenceUnit()?.let { persistenceUnit ->
                dataSourceConfig.saveDefaultDbConnection(
                    persistenceUnit.name, getTargetDbValue()?.id
                )
            }
        }
        saveDefaultSearchScope()
    }

    /**
     * Stores the chosen scope as the unit's default. It returns early when the combo box is
     * hidden, no unit is selected or no configuration exists for the unit's name.
     */
    private fun saveDefaultSearchScope() {
        if (!diffScopeComboBox.isVisible) {
            return
        }
        val selectedPersistenceUnit = sourceModelField.field.getSelectedItemTyped<OrmUnit?>() ?: return
        val currentPersistenceUnit = persistenceUnitConfig.findByName(selectedPersistenceUnit.name)
        val searchScope = diffScopeComboBox.childComponent.getSelectedItemTyped<DiffScope?>()
        // AllPlaces and SelectedEntities are saved as null, so choosing either one clears any
        // stored default scope.
        val searchScopeId = if (searchScope != null && searchScope !in listOf(
                DiffScope.AllPlaces,
                DiffScope.SelectedEntities
            )
        ) {
            searchScope.id
        } else {
            null
        }
        currentPersistenceUnit?.setDefaultSearchScope(searchScopeId)
    }

    fun setSelectedPersistenceUnit(name: String) {
        sourceModelField.selectByPersistenceName(name)
    }

    /**
     * Cancelling first stops a pending OK flow or model sync before the dialog's resources are
     * released.
     */
    override fun dispose() {
        coroutineScope.cancel()
        super.dispose()
    }

    /**
     * The first entity that resolves to an ORM unit decides which persistence unit becomes the
     * source.
     */
    fun setSearchScope(diffScope: DiffScope, selectedEntities: List<OrmEntity>) {
        diffScopeComboBox.setSearchScope(diffScope, selectedEntities)
        selectedEntities.firstNotNullOfOrNull {
            OrmUtil.getOrmUnitForOrmEntity(it)
        }?.let {
            setSelectedPersistenceUnit(it.name)
        }
    }



    /**
     * Shows the card that matches the selected source button, then updates the checkbox because
     * visibility depends on both sides.
     */
    inner class UpdateSourceFieldChangeListener : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            when {
                sourceDbBtn.isSelected -> sourceFieldPanel.show(DB_CARD_NAME)
                sourceModelBtn.isSelected -> sourceFieldPanel.show(MODEL_CARD_NAME)
            }
            updateDefaultDbConnectionUiState()
        }
    }

    inner class UpdateTargetFieldChangeListener : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            when {
                targetDbBtn.isSelected -> targetFieldPanel.show(DB_CARD_NAME)
                targetSnapshotBtn.isSelected -> targetFieldPanel.show(SNAPSHOT_CARD_NAME)
            }
            updateDefaultDbConnectionUiState()
        }
    }

    /**
     * Ignored while the checkbox is hidden. Otherwise it ticks the box only when the unit's saved
     * connection id equals the newly chosen target id.
     */
    inner class TargetDbActionListener : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            if (!defaultDbConnectionCheckBox.isVisible) {
                return
            }
            val targetDb = getTargetDbValue()
            val persistenceUnitName = getPersistenceUnit()?.name
            if (persistenceUnitName != null && targetDb != null) {
                defaultDbConnectionCheckBox.isSelected =
                    dataSourceConfig.findDbConnectionIdByPersistenceUnitName(persistenceUnitName) == targetDb.id
            } else {
                defaultDbConnectionCheckBox.isSelected = false

            }
        }
    }

    /**
     * Reads the persistence unit and the combo selection on the event thread before launching, so
     * the coroutine syncs with the values from when the event fired. It does nothing when no unit
     * is selected.
     */
    inner class SourceModelActionListener : ActionListener {
        override fun actionPerformed(e: ActionEvent?) {
            val persistenceUnit = getPersistenceUnit()
            val persistenceUnitName = persistenceUnit?.name ?: return
            val selectedPu = sourceModelField.field.getSelectedItemTyped<OrmUnit?>()
            coroutineScope.launch(ModalityState.stateForComponent(rootPane).asContextElement()) {
                LiquibaseModelUtils.syncSourceModel(
                    this@DiffChangeLogCreationDialog,
                    selectedPu,
                    persistenceUnitName
                )
            }
        }
    }

    /**
     * The card names link addToCard with CardPanel.show, and the width constants feed the
     * calculation in initDbField.
     */
    companion object {
        private const val DB_CARD_NAME = "db"
        private const val MODEL_CARD_NAME = "model"
        private const val SNAPSHOT_CARD_NAME = "snapshot"
        private const val CELL_WIDTH = 400
        private const val DB_FIELD_ACTION_BTN_WIDTH = 30
    }
}
