/*
 * Builds the editing panel for one Liquibase change set in the changelog preview dialog, with a
 * property form on top and an XML preview editor below. init collects the change set's XML source
 * from the dialog, creates the editor and a field factory, and binds the form to the tree node's
 * ChangeSetModel. It then sets field state and adds both components on the EDT. Every field
 * commits through a shared action that commits the form and rewrites the preview with freshly
 * collected, reformatted XML. init must run before saveChanges, because it assigns the lateinit
 * form.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.application.options.CodeStyle
import com.intellij.ide.highlighter.XmlFileType
import com.intellij.jpa.jpb.model.ui.editor.PreviewTextEditor
import com.intellij.jpa.jpb.model.ui.propertyform.FormFieldFactory
import com.intellij.jpa.jpb.model.ui.propertyform.FormPresentationModel
import com.intellij.jpa.jpb.model.ui.propertyform.JComponentWrapper
import com.intellij.jpa.jpb.model.ui.propertyform.JFormHelper
import com.intellij.jpa.jpb.model.ui.propertyform.SimplePropertyForm
import com.intellij.liquibase.orm.LiquibaseHelper
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.smartReadAction
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.codeStyle.CodeStyleSettingsManager
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.formatter.xml.XmlCodeStyleSettings
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlFile
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.tree.DefaultMutableTreeNode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ChangeSetPanel(val dialog: ChangeLogPreviewDialog, private val changeSetNode: DefaultMutableTreeNode) :
  InitLoadingPanel(BorderLayout(), dialog.disposable) {

  /**
   * The cast throws ClassCastException if the node's userObject is not a ChangeSetModel.
   */
  private val changeSetItem = changeSetNode.userObject as ChangeSetModel

  private val project = dialog.project

  private lateinit var changeSetForm: SimplePropertyForm<ChangeSetModel>

  override suspend fun init() {
    val changeSetXmlSource = dialog.collectChangeSetSource(changeSetNode)

    val xmlFileEditor = dialog.getTextEditor(changeSetXmlSource)
    val formFieldFactory = ChangeSetFieldFactory(xmlFileEditor, changeSetNode)

    changeSetForm = SimplePropertyForm<ChangeSetModel>(project, formFieldFactory)

    // Keys are model property ids. id and author are always listed, while context, labels and dbms
    // are added only when the matching dialog setting is on.
    val propertyIdToCaptionMap = mutableMapOf(Pair("id", "Id:"), Pair("author", "Author:"))
    if (dialog.settings.withContexts) propertyIdToCaptionMap["context"] = "Context:"
    if (dialog.settings.withLabels) propertyIdToCaptionMap["labels"] = "Labels:"
    if (dialog.settings.withDbms) propertyIdToCaptionMap["dbms"] = "DBMS:"

    changeSetForm.setBeanDataSourceAndCaptionsAsync(changeSetItem, propertyIdToCaptionMap.toMap())
    // Enabling fields and adding components touch Swing, so they run on the EDT after the
    // asynchronous bean binding has finished.
    withContext(Dispatchers.EDT) {
      changeSetForm.setEnabledField("id", dialog.settings.changeSetEditingAllowed)
      changeSetForm.setEnabledField("author", dialog.settings.changeSetEditingAllowed)
      // dbms is always read-only and is shown only when the model already holds a value.
      changeSetForm.setEnabledField("dbms", false)
      changeSetForm.setVisibleField("dbms", changeSetItem.dbms != null)

      add(changeSetForm, BorderLayout.NORTH)
      add(xmlFileEditor.component, BorderLayout.CENTER)
    }
  }

  override fun saveChanges() {
    changeSetForm.triggerCommit()
  }

  /**
   * Parses the source into an in-memory XML PSI file, reformats it, and returns the resulting
   * text.
   */
  internal fun reformatXmlSource(source: String): String {
    val file = PsiFileFactory.getInstance(project).createFileFromText("dummy.xml", XmlFileType.INSTANCE,
                                                                      source)
    val tempChangeSetFile = file as XmlFile
    val settings = CodeStyle.getSettings(project)
    // The project settings are cloned so that wrapping every attribute onto its own line affects
    // only this reformat.
    val cloneSettings = CodeStyleSettingsManager.getInstance().cloneSettings(settings)
    val xmlSettings = cloneSettings.getCustomSettings(
      XmlCodeStyleSettings::class.java)
    xmlSettings.XML_ATTRIBUTE_WRAP = CommonCodeStyleSettings.WRAP_ON_EVERY_ITEM
    // runWithLocalSettings applies the clone only for the duration of this block.
    CodeStyle.runWithLocalSettings(project, cloneSettings) {
      CodeStyleManager.getInstance(project).reformat(tempChangeSetFile)
    }
    return tempChangeSetFile.text
  }

  inner class ChangeSetFieldFactory(val xmlFileEditor: PreviewTextEditor, val changeSetNode: DefaultMutableTreeNode) :
    FormFieldFactory<ChangeSetModel> {
    val project = dialog.project

    override suspend fun createComponentAsync(presentationModel: FormPresentationModel<ChangeSetModel>,
                                              propertyId: String): JComponentWrapper<JComponent>? {
      val valueModel = presentationModel.getModel(propertyId)
      val triggerChannel = presentationModel.triggerChannel
      // The form is committed first, so the source collected afterwards already reflects the new
      // field values.
      val triggerCommit = Runnable {
        presentationModel.triggerCommit()
        // refresh the XML preview after the form values are committed
        dialog.coroutineScope.launch {
          val changeSetXmlSource = dialog.collectChangeSetSource(changeSetNode)
          withContext(Dispatchers.EDT) {
            // A null source becomes an empty string, which leaves the preview blank.
            xmlFileEditor.setText(reformatXmlSource(changeSetXmlSource.orEmpty()))
          }
        }
      }
      val component: JComponent? = when (propertyId) {
        "id" -> {
          // Only the id field gets this listener, which is built with the dialog's tree,
          // presumably so the node label can follow the id.
          valueModel.addModelValueChangeListener(UpdateTreeNodeListener(dialog.tree))
          JFormHelper.createTextField(valueModel, triggerChannel, triggerCommit)
        }
        "author" -> JFormHelper.createTextField(valueModel, triggerChannel, triggerCommit)
        "labels" -> {
          // smartReadAction waits until indexes are ready, then collects every label in project
          // scope as completion suggestions.
          val labels = smartReadAction(project){ LiquibaseHelper.getInstance(project).findAllLabels(GlobalSearchScope.projectScope(project)) }
          dialog.createAutoCompletionField(labels, valueModel, triggerCommit)
        }
        "dbms" -> JFormHelper.createTextField(valueModel, triggerChannel, triggerCommit)
        "context" -> {
          val contexts = smartReadAction(project) { LiquibaseHelper.getInstance(project).findAllContexts(GlobalSearchScope.projectScope(project)) }
          dialog.createAutoCompletionField(contexts, valueModel, triggerCommit)
        }
        else -> null
      }
      // Any property id not matched above yields a null component, and that null is passed on
      // wrapped.
      return JComponentWrapper.of(component)
    }

  }
}
