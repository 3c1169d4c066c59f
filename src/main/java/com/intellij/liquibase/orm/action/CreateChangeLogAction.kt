/*
 * Opens a dialog for creating a Liquibase change log and, on OK, creates the file through
 * LiquibaseCreator and navigates to it. The dialog is seeded with a directory path generated for
 * the event's module (or the whole project) and with a directory picked by getSelectedDirectory.
 * That choice branches on the action place and on whether the context is under a resource root.
 * liquibaseActionUpdate decides visibility by testing places and context data in a fixed order:
 * the first matching case sets the presentation and returns.
 */
package com.intellij.liquibase.orm.action

import com.intellij.jpa.jpb.model.action.getActionOrmEntities
import com.intellij.jpa.jpb.model.action.isEntitiesSelectedInTree
import com.intellij.jpa.jpb.model.action.isUnderSourceRootOfType
import com.intellij.jpa.jpb.model.action.StructureKeys
import com.intellij.jpa.jpb.model.action.creation.EventDataProviderEP
import com.intellij.jpa.jpb.model.util.OrmUtil
import com.intellij.jpa.jpb.model.util.SearchHelper
import com.intellij.liquibase.core.LiquibaseCreator
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.core.extension.ChangelogDirectoryProvider
import com.intellij.liquibase.orm.LiquibaseHelper
import com.intellij.liquibase.orm.extension.OrmDiffModelProvider
import com.intellij.liquibase.orm.gui.ChangeLogCreationDialog
import com.intellij.liquibase.orm.util.SqlActionUtils
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.PsiNavigateUtil
import org.jetbrains.jps.model.java.JavaModuleSourceRootTypes
import org.jetbrains.jps.model.java.JavaResourceRootType
import org.jetbrains.jps.model.module.JpsModuleSourceRootType

open class CreateChangeLogAction : LiquibaseAction() {

    override fun doActionPerformed(e: AnActionEvent, project: Project) {
        val changeLogCreationDialog = ChangeLogCreationDialog(project, generateChangelogDirPath(e, project), getSelectedDirectory(e))
        if (changeLogCreationDialog.showAndGet()) {
            val fileName = changeLogCreationDialog.getFileNameWithoutExt()
            val liquibaseCreator = LiquibaseCreator.getInstance(project)

            // getDirectory() is dereferenced unconditionally, so the dialog is expected to hold a
            // directory once OK is pressed; a null result from createDbChangeLogFile just skips
            // navigation.
            val psiFile = liquibaseCreator.createDbChangeLogFile(changeLogCreationDialog.getDirectory()!!, fileName, changeLogCreationDialog.getFileType())
            if (psiFile != null) {
                PsiNavigateUtil.navigate(psiFile)
            }
        }
    }

    override fun isDumbAware(): Boolean {
        return true
    }

    private fun generateChangelogDirPath(e: AnActionEvent, project: Project): String {
        // context сработал из контекстного меню или через модуль
        return e.getData(PlatformDataKeys.MODULE)?.let { LiquibaseHelper.getInstance(project).generateChangeLogDir(it) }
                ?: LiquibaseHelper.getInstance(project).generateChangeLogDir()
    }

    override fun getSelectedDirectory(e: AnActionEvent?): PsiDirectory? {
        e ?: return null

        // From these toolbar, navigation and Go to Action places no directory is preselected, so
        // the dialog relies on the generated path alone.
        if (e.isActionInPlaces("JpaStructureToolBar", "ICON_NAVIGATION", "ICON_NAVIGATION_SECONDARY_BUTTON", "GoToAction")) {
            return null
        }

        // In the intention menu on a Java or Kotlin element, the element's own directory is not
        // offered; elements of other languages fall through to the checks below.
        if (e.isActionInPlace("IntentionMenu")) {
            val contextLanguage: String? = e.getData(CommonDataKeys.PSI_ELEMENT)?.language?.id
            if ("Java".equals(contextLanguage, ignoreCase = true) || "Kotlin".equals(contextLanguage, ignoreCase = true)) {
                return null
            }
        }

        e.project?.run {
            val project = this

            // The quick fix passes a directory name under INIT_DIRECTORY_NAME; it is resolved
            // across all scope, and a missing key or an unmatched name yields null.
            if (e.isActionInPlace(CreateDiffChangeLogAction.CHANGELOG_QUICK_FIX)) {
                //заблокировать стандартную проверку
                return e.getData(INIT_DIRECTORY_NAME)
                        ?.run { SearchHelper.getInstance(project).findDirectory(this, GlobalSearchScope.allScope(project)) }
            }

            // For the palette diff the directory is the parent of the first file selected in the
            // editor, or null when no file is open.
            if (e.isActionInPlace("JpaPaletteDiffAction")) {
                val selectedFiles = FileEditorManager.getInstance(project).selectedFiles
                return selectedFiles.firstOrNull()?.parent?.run { PsiManager.getInstance(project).findDirectory(this) }
            }
        }

        val view = e.getData(LangDataKeys.IDE_VIEW)
        val srcTypes: Array<JpsModuleSourceRootType<*>> = arrayOf(JavaResourceRootType.RESOURCE, JavaResourceRootType.TEST_RESOURCE)
        // Outside resource and test-resource roots the directory of the context PSI file is used,
        // and with no file there is no preselection.
        if (!isUnderSourceRootOfType(e, *srcTypes)) {
            val file = e.getData(CommonDataKeys.PSI_FILE) ?: return null
            return file.getContainingDirectory()
        }
        val selectedDirectory = super.getSelectedDirectory(e)
        // With no IDE view and no writable selection, a ChangelogDirectoryProvider directory is
        // preferred; if it finds none, the original selection is returned even when it is null or
        // read-only.
        if (view == null && (selectedDirectory == null || !selectedDirectory.isWritable)) {
            ChangelogDirectoryProvider.getChangelogDirectory(e.project!!, e)?.run {
                return this
            }
        }
        return selectedDirectory
    }

    private fun getContextModuleResourcesDir(e: AnActionEvent): PsiDirectory? {
        val module = e.getData(PlatformDataKeys.MODULE) ?: return null
        val project = e.project ?: return null
        val psiManager = PsiManager.getInstance(project)
        return ModuleRootManager.getInstance(module)
                .getSourceRoots(JavaModuleSourceRootTypes.RESOURCES)
                .asSequence()
                .mapNotNull { psiManager.findDirectory(it) }
                .firstOrNull()
    }

    override fun liquibaseActionUpdate(e: AnActionEvent, project: Project) {
        // The database view popup requires Liquibase support, a non-default RDBMS data store for
        // the event and at least one entity in the project.
        if (e.isActionInPlace("DatabaseViewPopup")) {
            e.presentation.setEnabledAndVisible(LiquibaseHelper.getInstance(project).isLiquibaseSupported(project) &&
                    EventDataProviderEP.AGGREGATOR_NOT_DEFAULT.getRdbmsDataStore(e) != null &&
                    OrmUtil.isAnyEntityInProject(project))
            return
        }

        // Global places are checked before Liquibase support, so here only the presence of an
        // entity matters.
        if (EventDataProviderEP.AGGREGATOR.isGlobalActionPlace(e)) {
            e.presentation.setEnabledAndVisible(OrmUtil.isAnyEntityInProject(project))
            return
        }

        if (!LiquibaseHelper.getInstance(project).isLiquibaseSupported(project)) {
            e.presentation.setEnabledAndVisible(false)
            return
        }

        if (e.isActionInPlaces("GoToAction", "ICON_NAVIGATION_SECONDARY_BUTTON", "ICON_NAVIGATION", "EditorToolbar", "IntentionMenu", "ToolwindowTitle")) {
            // Entity lookup gets edt = true only for the two icon-navigation places; the action is
            // shown when any found entity is persistent.
            val edt = e.isActionInPlaces("ICON_NAVIGATION_SECONDARY_BUTTON", "ICON_NAVIGATION")
            val entities = e.getActionOrmEntities(OrmDiffModelProvider.getSupportedFrameworks(project), edt)
            e.presentation.setEnabledAndVisible(OrmUtil.hasPersistentEntity(entities))
            return
        }

        if (e.isEntitiesSelectedInTree()) {
            e.presentation.setEnabledAndVisible(true)
            return
        }

        // When the event maps to an ORM framework, visibility depends only on whether a diff model
        // provider exists for it.
        OrmUtil.getOrmFrameworkByEvent(e)?.run {
            e.presentation.setEnabledAndVisible(OrmDiffModelProvider.findForFramework(this) != null)
            return
        }

        e.getData(StructureKeys.STRUCTURE_NODE)?.run {
            e.presentation.setEnabledAndVisible(SqlActionUtils.isLiquibaseStructureNode(this) && OrmUtil.isAnyEntityInProject(project))
            return
        }

        // Fallback: shown only for contexts under a resource or test-resource root in a project
        // that has entities.
        val srcTypes: Array<JpsModuleSourceRootType<*>> = arrayOf(JavaResourceRootType.RESOURCE, JavaResourceRootType.TEST_RESOURCE)
        e.presentation.setEnabledAndVisible(isUnderSourceRootOfType(e, *srcTypes) && OrmUtil.isAnyEntityInProject(project))
    }

    companion object {

        const val ID = "CreateLiquibaseChangeLog"
        /**
         * Read in getSelectedDirectory for the quick-fix place to name the directory to preselect.
         */
        val INIT_DIRECTORY_NAME = DataKey.create<String>("com.intellij.liquibase.common.createDiffLiquibaseChangeLog.initDirectoryName")
        val INIT_FILE_NAME = DataKey.create<String>("com.intellij.liquibase.common.createDiffLiquibaseChangeLog.initFileName")
        val FILE_TYPE = DataKey.create<LiquibaseFileType>("com.intellij.liquibase.common.createDiffLiquibaseChangeLog.fileType")
    }
}
