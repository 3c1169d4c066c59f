/*
 * Helpers that decide when SQL-related actions are shown and which database type a dialog starts
 * with. The visibility check goes from the action event to its project, editor and PSI file, and
 * takes the file's database type from SqlFileHelper. The other helpers read the project config,
 * the data source loader, the selected editor's file path and the structure tree.
 */
package com.intellij.liquibase.orm.util

import com.intellij.ide.util.treeView.NodeDescriptor
import com.intellij.jpa.jpb.model.backend.ds.DataSourceLoader
import com.intellij.jpa.jpb.model.config.JpaBuddyIdeaProjectConfig
import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.util.ActionUtils
import com.intellij.jpa.jpb.model.util.FileTypeUtil
import com.intellij.jpa.jpb.model.util.JpaUtils
import com.intellij.jpa.jpb.model.util.module
import com.intellij.liquibase.orm.provider.LiquibaseProjectRoot
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiUtilBase

object SqlActionUtils {

  /**
   * Outside the Ultimate edition the action is always visible. Otherwise the editor must hold a
   * writable, valid SQL file in a JPA module whose dialect maps to a DbType.
   */
  fun isVisibleUltimateSqlAction(e: AnActionEvent): Boolean {
    if (!JpaUtils.isUltimate()) {
      return true
    }
    val project = e.project
    // A missing or disposed project, or dumb mode while indexing, hides the action before any
    // editor or file is read.
    if (project == null || project.isDisposed || DumbService.isDumb(project)) {
      return false
    }
    val dataContext = e.dataContext

    val editor = CommonDataKeys.EDITOR.getData(dataContext) ?: return false

    val psiFile = PsiUtilBase.getPsiFileInEditor(editor, project) ?: return false
    return FileTypeUtil.isSqlFile(psiFile) &&
        psiFile.isWritable && psiFile.isValid &&
        JpaUtils.isJpaProject(project, psiFile.module()) &&
        SqlFileHelper.getDbType(psiFile) != null
  }

  /**
   * The type last chosen for DDL actions wins if it still matches one of the unique main types.
   * Otherwise the result is the first main type among the project's relational data stores, or
   * null when there are none.
   */
  fun getInitDbType(project: Project): DbType? {
    val lastSelectedDbTypeId = JpaBuddyIdeaProjectConfig.getInstance(project).ddlActionDbTypeId
    val lastSelectedDbType = DbType.getUniqueMainTypes().find { it.id == lastSelectedDbTypeId }
    if (lastSelectedDbType != null) {
      return lastSelectedDbType
    }
    // Non-relational stores are skipped, distinct keeps several stores of one type from counting
    // twice, and the order follows customDataStores.
    val availableDbTypes = DataSourceLoader.getInstance(project).customDataStores
      .filterIsInstance<AbstractRdbmsStore>()
      .map { DbType.getMainType(it.dbProperties.type) }
      .distinct()
    return availableDbTypes.firstOrNull()
  }

  // Database console files are located under a "consoles/db/<data source>" directory
  fun isCurrentEditorDbConsole(project: Project): Boolean {
    val currentEditor = FileEditorManager.getInstance(project).selectedTextEditor ?: return false
    val parent = currentEditor.virtualFile?.parent ?: return false
    val dbDirectory = parent.parent ?: return false
    // For a console at consoles/db/mydb/query.sql, the parent is mydb, its parent is db and that
    // one's parent is consoles, so the result is true.
    return dbDirectory.name == "db" && dbDirectory.parent?.name == "consoles"
  }

  /**
   * True only when ActionUtils finds a LiquibaseProjectRoot logical model for the node; a null
   * result means the node belongs elsewhere.
   */
  fun isLiquibaseStructureNode(structureNode: NodeDescriptor<*>): Boolean {
    val liquibaseProjectRoot = ActionUtils.findStructureNodeLogicalModelByType(structureNode, LiquibaseProjectRoot::class.java)
    return liquibaseProjectRoot != null
  }
}
