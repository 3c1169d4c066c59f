/*
 * Holds the user's choices for where and how a generated changelog is saved, as a JGoodies bean
 * model. Include settings resolve through ChangeLogField's lookup, and the save type decides
 * whether the output directory is the typed directory or the scratch root.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.psi.PsiFile
import com.jgoodies.binding.beans.Model

class ChangeLogModel(@NlsSafe var fileName: String) : Model() {

  var module: Module? = null
  var directory: String = ""
  var includeChangeLogPath: String? = null
  var includeContext: String? = null
  var includeAsFolder: Boolean = false
  var fileType: LiquibaseFileType? = null

  /**
   * Defaults to File; only Scratch changes which directory getDirectoryAbsolutePath returns.
   */
  var saveType: SaveType = SaveType.File
  var dbConnection: DataStore? = null
  var dbType: DbType? = null

  override fun toString(): String {
    return ChangeLogModel::class.simpleName+"("+fileName+")"
  }

  fun getIncludeChangeLogFile(project: Project): PsiFile? {
    // A null or blank path means there is nothing to include, so no lookup is made.
    if (includeChangeLogPath.isNullOrBlank()) return null
    return ChangeLogField.getChangeLogFile(project, includeChangeLogPath!!, module)
  }

  fun getDirectoryAbsolutePath(project: Project): String {
    return if (saveType == SaveType.Scratch) ScratchFileService.getInstance().getRootPath(ScratchRootType.getInstance())
    else directory
  }

  enum class SaveType {
    File, Scratch, Clipboard, DatabaseConsole;
    /**
     * Display labels: the two-word options get a spaced label, and the rest use the constant name.
     */
    override fun toString(): String {
      return when(this) {
        File -> name
        Scratch -> "Scratch File"
        Clipboard -> name
        DatabaseConsole -> "Database Console"
      }
    }
  }
}
