/*
 * Builds one preview panel for a change log tree node: a property form bound to the node's
 * ChangeLogModel, above an editor that shows the generated change log source. The suspend init
 * fills the form captions according to the dialog settings and builds the source from the tag's
 * property subtags and the node's change set children. It reformats that source when the file type
 * is XML and only then switches to the EDT to add the Swing components. saveChanges commits form
 * edits into the model and needs init to have assigned the form first.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.ui.propertyform.SimplePropertyForm
import com.intellij.jpa.jpb.model.util.XmlHelper
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.LiquibaseCommandManager
import com.intellij.liquibase.orm.extension.ChangeLogWriterEP
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.psi.xml.XmlTag
import com.intellij.util.text.SemVer
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.tree.DefaultMutableTreeNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ChangeLogPanel(val dialog: ChangeLogPreviewDialog,
                     private val changeLogNode: DefaultMutableTreeNode,
                     private val changeLogTag: XmlTag?) : InitLoadingPanel(BorderLayout(), dialog.disposable) {

  companion object {
    const val MAX_CHANGE_SET_ITEMS = 20
  }

  /**
   * Assigned only in init, so calling saveChanges before init throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var changeLogForm: SimplePropertyForm<ChangeLogModel>


  override suspend fun init() {
    val changeLogModel = changeLogNode.userObject as ChangeLogModel
    // A node with no previous sibling is the first change log in the tree, and the field factory
    // receives that flag.
    val isFirst = changeLogNode.previousSibling == null
    changeLogForm = ChangeLogFieldFactory(dialog, isFirst).form

    val captions = mutableMapOf<String, String>()
    val dialogSettings = dialog.settings
    captions["saveType"] = LiquibaseResourceBundle.messageWithColon("save.as")
    captions["directory"] = LiquibaseResourceBundle.messageWithColon("directory")
    captions["fileName"] = LiquibaseResourceBundle.messageWithColon("file.name")
    captions["dbConnection"] = LiquibaseResourceBundle.messageWithColon("db.connection")
    // The three include captions are added only when include settings are enabled and output is
    // not going into the selected editor.
    if (dialogSettings.includeSettingsEnabled && !dialog.isGenerateToSelectedEditor) {
      captions["includeChangeLogPath"] = LiquibaseResourceBundle.messageWithColon("include.to")
      captions["includeAsFolder"] = LiquibaseResourceBundle.messageWithColon("include.folder")
      captions["includeContext"] = LiquibaseResourceBundle.messageWithColon("include.context")
    }
    if (dialogSettings.fileTypeSettingsEnabled) {
      captions["fileType"] = LiquibaseResourceBundle.messageWithColon("file.type")
    }
    val propertyIdToCaptionMap = captions.toMap()

    changeLogForm.setBeanDataSourceAndCaptionsAsync(changeLogModel, propertyIdToCaptionMap)

    var newDbChangeLogSource = collectChangeLogSource(changeLogTag, changeLogNode)
    if (dialog.fileType == LiquibaseFileType.XML) {
      // Reformatting works on the project's PSI, so it runs inside a read action.
      newDbChangeLogSource = readAction {
        XmlHelper.reformatXmlSource(dialog.project, newDbChangeLogSource)
      }
    }

    val xmlFileEditor = dialog.getTextEditor(newDbChangeLogSource)
    // Swing components are created and added on the EDT, as the last step, once the source text
    // and editor exist.
    withContext(Dispatchers.EDT) {
      val northPanel = JPanel(BorderLayout())
      northPanel.add(changeLogForm, BorderLayout.CENTER)
      northPanel.border = JBUI.Borders.empty(2, 2, 10, 2)
      add(northPanel, BorderLayout.NORTH)
      add(xmlFileEditor.component, BorderLayout.CENTER)
    }
  }

  override fun saveChanges() {
    changeLogForm.triggerCommit()
  }

  private suspend fun collectChangeLogSource(changeLogTag: XmlTag?, changeLogNode: DefaultMutableTreeNode): String {
    // The text of each property subtag is joined with newlines, and a null tag gives an empty
    // string.
    val propertyTagSource: String = readAction {
      changeLogTag?.subTags?.filter { it.localName == "property" }?.map { it.text }?.joinToString("\n")
    } ?: ""
    val changeSetNodes = getChildrenNodeByUserObjectType(changeLogNode, ChangeSetModel::class.java)
    // Only the first MAX_CHANGE_SET_ITEMS change sets are rendered in the preview
    val changeSetSources = changeSetNodes
      .take(MAX_CHANGE_SET_ITEMS)
      .mapNotNull { dialog.collectChangeSetSource(it, LiquibaseFileType.XML) }
    // Change sets whose source comes back null are dropped, and the rest are concatenated with no
    // separator. With 25 child change sets, only 20 are rendered and the large changelog note is
    // appended after them.
    val changeLogSource = changeSetSources.joinToString("")
    val largeComment = if (changeSetNodes.size > MAX_CHANGE_SET_ITEMS) "\n    <!-- Large changelog file. The first 20 changeSets are shown.  -->" else ""
    return readAction {
      LiquibaseCommandManager.getInstance(dialog.project).computeWithVersion { liquibaseVersion: SemVer? ->
        val schemaVersion = liquibaseVersion?.let { "${it.major}.${it.minor}" } ?: "latest"
        val result =
          """<databaseChangeLog
                        xmlns="http://www.liquibase.org/xml/ns/dbchangelog"
                        xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
                        xsi:schemaLocation="http://www.liquibase.org/xml/ns/dbchangelog
                                        http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-$schemaVersion.xsd"
                        objectQuotingStrategy="QUOTE_ONLY_RESERVED_WORDS">
                    $propertyTagSource
                    $changeLogSource$largeComment
                </databaseChangeLog>
            """.trimMargin()
        val fileType = dialog.fileType
        // The XML is always built first and then converted through the writer extension for any
        // other file type. A null file type keeps the XML as is.
        if (fileType != null && fileType != LiquibaseFileType.XML) {
          ChangeLogWriterEP.getInstance(dialog.project, fileType).convertXmlToCurrentType(result, dialog.database)
        } else result
      }
    }
  }

}
