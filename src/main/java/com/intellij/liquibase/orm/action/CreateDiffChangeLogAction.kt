/*
 * Runs the diff changelog action: a creation dialog collects a source (ORM model, database or
 * snapshot) and a target database, then a nested handler generates the changelog and passes it to
 * a preview dialog, which saves it if the user confirms. doActionPerformed drives the flow.
 * createDiffChangeLogDialog and getDiffDialogTitle are override points for subclasses. The inner
 * handler routes its title and preview calls back to the outer instance, so those overrides take
 * effect during generation. getChangeLogFileName and showChangeLogPreviewDialog read the event's
 * place and data keys to choose a default file name and directory, and each run is logged to usage
 * statistics before generation starts.
 */
package com.intellij.liquibase.orm.action

import com.intellij.jpa.jpb.model.action.getActionOrmEntities
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbprop.MockDbProperties
import com.intellij.jpa.jpb.model.core.model.dbprop.OfflineDbProperties
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.jpa.jpb.model.statistics.OrmElementGenerationEventsCollector
import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.DiffGeneratorErrorDialog
import com.intellij.liquibase.orm.LiquibaseCommandManager
import com.intellij.liquibase.orm.LiquibaseIntellijDiffGenerationHandler
import com.intellij.liquibase.orm.config.ChangelogDiffType
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.liquibase.orm.db.toDatabase
import com.intellij.liquibase.orm.extension.OrmDiffModelProvider
import com.intellij.liquibase.orm.gui.ChangeLogCreationInfo
import com.intellij.liquibase.orm.gui.ChangeLogPreviewDialog
import com.intellij.liquibase.orm.gui.DbTypeSelectionDialog
import com.intellij.liquibase.orm.gui.DefaultChangeLogTreeBuilder
import com.intellij.liquibase.orm.gui.DiffChangeLogCreationDialog
import com.intellij.liquibase.orm.gui.DiffScope
import com.intellij.liquibase.orm.util.showDiffGenerationGroupNotification
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag
import java.util.concurrent.CancellationException

open class CreateDiffChangeLogAction : CreateChangeLogAction() {

  companion object {
    const val ID = "CreateDiffLiquibaseChangeLog"
    /**
     * Toolbar action group handed to the preview dialog in showChangeLogPreviewDialog.
     */
    const val ACTION_GROUP = "LiquibasePreviewDialogActionGroup"
    /**
     * When the event has this place, the file name comes from INIT_FILE_NAME, statistics log a
     * QUICK_FIX entry point, and the preview generates into the selected editor.
     */
    const val CHANGELOG_QUICK_FIX = "JpaChangelogQuickFixAction"
  }

  /**
   * Read once per run when MyDiffGeneratorHandler is built, so an override such as the init
   * action's title reaches the handler.
   */
  protected open fun getDiffDialogTitle(e: AnActionEvent?): String {
    return LiquibaseResourceBundle.message("diff.liquibase.changelog")
  }

  override fun customUpdate(e: AnActionEvent, project: Project) {
    liquibaseActionUpdate(e, project)
  }

  override fun doActionPerformed(e: AnActionEvent, project: Project) {
    // The dialog is shown only if the returned object is also an HDialogWrapper; otherwise nothing
    // happens, just as when the user cancels.
    val diffDialog = createDiffChangeLogDialog(project, e)
    if ((diffDialog as? HDialogWrapper)?.showAndGet() == true) {
      try {
        FileDocumentManager.getInstance().saveAllDocuments()
        val sourceDiffType = diffDialog.getSourceDiffType()

        // With no target there is nothing to diff against, so the action ends silently; this
        // return inside try bypasses both catch blocks.
        val targetDbProperties = diffDialog.getTargetDbProperties() ?: return
        val handler = MyDiffGeneratorHandler(e, project, targetDbProperties)
        val persistenceUnit = diffDialog.getPersistenceUnit()
        // Both stay null when the dialog has no persistence unit; the model branch below then
        // falls back to JpaOrmFramework.
        handler.persistenceUnitName = persistenceUnit?.name
        handler.ormFramework = persistenceUnit?.ormFramework
        // A framework is logged only for MODEL sources, defaulting to JPA. The target kind follows
        // the class of the target properties: OfflineDbProperties logs SNAPSHOT, MockDbProperties
        // logs EMPTY, and any other class logs DB.
        OrmElementGenerationEventsCollector.logDiffGeneration(project,
                                                              if (sourceDiffType == ChangelogDiffType.MODEL) {
                                                                persistenceUnit?.ormFramework ?: JpaOrmFramework
                                                              }
                                                              else {
                                                                null
                                                              },
                                                              when {
                                                                // The changelog quick fix's place, or any place
                                                                // ending in "QuickFix", counts as the quick-fix entry point.
                                                                e.place.endsWith("QuickFix") || e.place == CHANGELOG_QUICK_FIX -> OrmElementGenerationEventsCollector.EntryPoint.QUICK_FIX
                                                                else -> OrmElementGenerationEventsCollector.EntryPoint.ACTION
                                                              },
                                                              when (isCrossDbmsSupport) {
                                                                // A subclass that turns isCrossDbmsSupport off is
                                                                // counted as a Flyway migration.
                                                                true -> OrmElementGenerationEventsCollector.MigrationType.LIQUIBASE
                                                                else -> OrmElementGenerationEventsCollector.MigrationType.FLYWAY
                                                              },
                                                              when (sourceDiffType) {
                                                                ChangelogDiffType.DB -> OrmElementGenerationEventsCollector.DiffSourceType.DB
                                                                ChangelogDiffType.MODEL -> OrmElementGenerationEventsCollector.DiffSourceType.MODEL
                                                                ChangelogDiffType.SNAPSHOT -> OrmElementGenerationEventsCollector.DiffSourceType.SNAPSHOT
                                                              },
                                                              when (diffDialog.getTargetDbProperties()) {
                                                                is OfflineDbProperties -> OrmElementGenerationEventsCollector.DiffSourceType.SNAPSHOT
                                                                is MockDbProperties -> OrmElementGenerationEventsCollector.DiffSourceType.EMPTY
                                                                else -> OrmElementGenerationEventsCollector.DiffSourceType.DB
                                                              })
        // MODEL diffs the persistence unit's ORM model, within the dialog's scope, against the
        // target; DB and SNAPSHOT sources go to the else branch and use source database
        // properties.
        if (sourceDiffType == ChangelogDiffType.MODEL) {
          val diffScope = diffDialog.getDiffScope()
          handler.diffAndShow {
            LiquibaseIntellijDiffGenerationHandler(
              project,
              persistenceUnit?.module,
              targetDbProperties,
              persistenceUnit?.name,
              persistenceUnit?.ormFramework ?: JpaOrmFramework,
              diffScope,
              emptyArray(),
              isCrossDbmsSupport).run()
          }
        }
        else {
          val sourceDbProperties = diffDialog.getSourceDbProperties() ?: return
          val isInit = diffDialog.isInit()
          handler.diffAndShow {
            // Init mode passes only the source properties; otherwise both source and target go to
            // the diff command.
            if (isInit) {
              LiquibaseCommandManager.getInstance(project).generateInitChangeLogTag(sourceDbProperties)
            }
            else {
              LiquibaseCommandManager.getInstance(project)
                .generateDiffChangeLogTag(sourceDbProperties, targetDbProperties)
            }
          }
        }


      }
      catch (e:CancellationException){
        // This catch comes before the generic one, so a cancellation produces a warning
        // notification rather than the error dialog.
        showDiffGenerationGroupNotification(project,LiquibaseResourceBundle.message("generating.diff.canceled"), NotificationType.WARNING)
      }
      catch (e: Exception) {
        // The target type passed here is null when the dialog has no target.
        DiffGeneratorErrorDialog.show(project, e, diffDialog.getTargetDbProperties()?.type)
      }
    }
  }

  /**
   * CreateInitChangeLogAction overrides this to supply its own dialog; whatever is returned must
   * also be an HDialogWrapper to be shown.
   */
  protected open fun createDiffChangeLogDialog(project: Project, e: AnActionEvent): ChangeLogCreationInfo {
    val diffDialog = DiffChangeLogCreationDialog(project)
    val entities = getActionOrmEntities(e, OrmDiffModelProvider.getSupportedFrameworks(project))
    // Entities from the event that belong to supported frameworks narrow the diff to them; with
    // none, the dialog keeps its default scope.
    if (entities.isNotEmpty()) {
      diffDialog.setSearchScope(DiffScope.SelectedEntities, entities)
    }
    diffDialog.initByActionEvent(e)
    return diffDialog
  }

  /**
   * Returns false only when no configured database is enabled and the user cancels the type
   * selection; an empty list counts as none enabled, so the dialog appears then too.
   */
  protected open fun chooseDbTypes(project: Project): Boolean {
    val databaseInfos = DatabaseMigrationConfig.getInstance(project).state.databaseInfos
    if (databaseInfos.none { it.isEnabled }
        && !DbTypeSelectionDialog(project).showAndGet()) return false

    return true
  }

  /**
   * Picks the default file name from where the action was invoked: none from the structure
   * toolbar, INIT_FILE_NAME for the quick fix, the first open editor file for the palette diff,
   * and otherwise the selected file if its extension matches getFileExt().
   */
  protected fun getChangeLogFileName(e: AnActionEvent?): String? {
    if (e == null) return null
    if (isActionInPlace(e, "JpaStructureToolBar")) {
      return null
    }
    val project = e.project
    if (isActionInPlace(e, CHANGELOG_QUICK_FIX)) {
      return e.getData(INIT_FILE_NAME)
    }
    if (project != null && isActionInPlace(e, "JpaPaletteDiffAction")) {
      return FileEditorManager.getInstance(project).selectedFiles.firstOrNull()?.name
    }
    val virtualFile = e.getData(LangDataKeys.VIRTUAL_FILE) ?: return null

    return when {
      // With getFileExt() = "xml", a selected changes.yaml gives null and changes.xml gives
      // "changes.xml"; a file with no extension also gives null.
      virtualFile.extension != getFileExt() -> null
      isActionInPlace(e, "DatabaseViewPopup") -> null
      else -> virtualFile.name
    }
  }

  protected open fun getFileExt() = "xml"

  /**
   * Builds a preview of the single generated tag and writes it to changelog files only if the user
   * confirms.
   */
  protected open fun showChangeLogPreviewDialog(e: AnActionEvent?,
                                                project: Project,
                                                changeLogTag: XmlTag,
                                                dbProperties: DbProperties,
                                                persistenceUnitName: String?,
                                                ormFramework: OrmFramework?) {
    val framework = ormFramework ?: JpaOrmFramework
    // A directory selected in the event wins over INIT_DIRECTORY_NAME; both may be null.
    val initChangeLogDir = getSelectedDirectory(e)?.virtualFile?.path ?: e?.getData(INIT_DIRECTORY_NAME)
    // The last argument is false only when the event carries both INIT_DIRECTORY_NAME and
    // INIT_FILE_NAME.
    val changeLogTreeBuilder = DefaultChangeLogTreeBuilder(project,
                                                           framework,
                                                           persistenceUnitName,
                                                           initChangeLogDir,
                                                           getChangeLogFileName(e),
                                                           e?.getData(INIT_DIRECTORY_NAME) == null
                                                           || e?.getData(INIT_FILE_NAME) == null
    )
    // The one tag is keyed by null, and the same properties serve as both dbProperties and
    // assignedDbProperties.
    val dialog = ChangeLogPreviewDialog(project,
                                        mapOf(null to changeLogTag),
                                        persistenceUnitName,
                                        changeLogTreeBuilder = changeLogTreeBuilder,
                                        toolbarActionsGroup = ACTION_GROUP,
                                        isGenerateToSelectedEditor = e != null &&
                                                           (isActionInPlace(e, "JpaPaletteDiffAction") ||
                                                            isActionInPlace(e, CHANGELOG_QUICK_FIX)),
                                        database = dbProperties.type.toDatabase(),
                                        dbProperties = dbProperties,
                                        assignedDbProperties = dbProperties)
    if (dialog.showAndGet()) {
      dialog.saveToChangeLogs()
    }
  }

  /**
   * An inner class, so it can call the outer action's open methods; overrides in subclasses
   * therefore apply during generation.
   */
  private inner class MyDiffGeneratorHandler(e: AnActionEvent?, project: Project, dbProperties: DbProperties) : DiffGeneratorHandler(
    e,
    project,
    dbProperties) {
    private val diffDialogTitle = getDiffDialogTitle(e)

    override fun getDiffDialogTitle() = diffDialogTitle

    override fun showChangeLogPreviewDialog(e: AnActionEvent?,
                                            project: Project,
                                            changeLogTag: XmlTag,
                                            dbProperties: DbProperties,
                                            persistenceUnitName: String?,
                                            ormFramework: OrmFramework?) {
      // The outer qualifier is required because this override has the same signature; without it,
      // the call would recurse into itself.
      this@CreateDiffChangeLogAction.showChangeLogPreviewDialog(e,
                                                                project,
                                                                changeLogTag,
                                                                dbProperties,
                                                                persistenceUnitName,
                                                                ormFramework)
    }

  }

  /**
   * Passed to LiquibaseIntellijDiffGenerationHandler only in the MODEL branch, and also decides
   * whether statistics record Liquibase or Flyway.
   */
  protected open val isCrossDbmsSupport = true
}
