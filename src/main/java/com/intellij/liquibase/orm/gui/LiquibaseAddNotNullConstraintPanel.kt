/*
 * Panel for a not-null constraint change that, when its document must be refreshed, rewrites the
 * preview editor from its tag in the dialog's format.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.ui.editor.PreviewTextEditor
import com.intellij.psi.xml.XmlTag

class LiquibaseAddNotNullConstraintPanel(
    val dialog: ChangeLogPreviewDialog,
    xmlFileEditor: PreviewTextEditor,
    xmlTag: XmlTag
) : AddNotNullConstraintPanel(xmlFileEditor, xmlTag) {

    override fun updateDocument() {
        updateByTag(xmlFileEditor, xmlTag, dialog)
    }
}
