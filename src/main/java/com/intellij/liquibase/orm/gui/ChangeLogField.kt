/*
 * A project-aware browse field for picking a Liquibase changelog file, plus static helpers that
 * ChangeLogModel also uses. The chooser is built before the field exists and is limited to xml,
 * yaml, yml and json files under the guessed project roots. A typed path is resolved by trying
 * each guessed root as a base first, then the file system, and the file found is then mapped to a
 * PSI file.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.ide.IdeCoreBundle
import com.intellij.jpa.jpb.model.ui.component.AbstractProjectBrowseFileField
import com.intellij.jpa.jpb.model.ui.component.ProjectBrowseDirectoryField
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import java.nio.file.Path
import javax.swing.JTextField

class ChangeLogField(project: Project, module: Module?) : AbstractProjectBrowseFileField(
  project,
  module,
  createFileChooser(project, module)
) {

  /**
   * Reads the raw text of the field's text component; the cast assumes that the child component is
   * a JTextField.
   */
  fun getChangeLogFile(): PsiFile? = getChangeLogFile(myProject, (childComponent as JTextField).text, module)

  companion object {
    fun getChangeLogFile(project: Project, changeLogPath: String, module: Module? = null): PsiFile? {
      // Roots are tried in the order guessRoots returns them, and the first root containing the
      // relative path wins.
      var file: VirtualFile? = ProjectBrowseDirectoryField.guessRoots(project, module)
        .firstNotNullOfOrNull { it.findFileByRelativePath(changeLogPath) }
      // Not found under any root: treat the path as a file system path
      if (file == null) {
        file = VfsUtil.findFile(Path.of(changeLogPath), true)
      }
      // Null when neither lookup finds the file; PsiManager may still return null, for example for
      // a directory.
      file ?: return null
      return PsiManager.getInstance(project).findFile(file)
    }

    fun createFileChooser(project: Project, module: Module?): FileChooserDescriptor {
      // Hidden files stay out of view, and the IDE's own chooser is forced rather than a native
      // dialog.
      return FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor()
        .withExtensionFilter(
          IdeCoreBundle.message("file.chooser.files.label", LiquibaseResourceBundle.message("change.log")),
          "xml", "yaml", "yml", "json"
        )
        .withRoots(*ProjectBrowseDirectoryField.guessRoots(project, module))
        .withShowHiddenFiles(false)
        .withTreeRootVisible(true)
        .also { it.isForcedToUseIdeaFileChooser = true }

    }

  }
}
