@file:JvmName("LiquibaseChangePanelKt")

package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.ui.editor.PreviewTextEditor
import com.intellij.jpa.jpb.model.util.XmlHelper
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.orm.config.LiquibaseChange
import com.intellij.liquibase.orm.extension.ChangeLogWriterEP
import com.intellij.psi.xml.XmlTag

internal fun updateByTag(
    editor: PreviewTextEditor,
    xmlTag: XmlTag,
    dialog: ChangeLogPreviewDialog
) {
    val xmlSource = xmlTag.text
    val fileType = dialog.fileType
    // Null or blank tag text is shown unchanged.
    val text = if (xmlSource.isNullOrBlank()) {
        xmlSource
    } else if (fileType != null && fileType != LiquibaseFileType.XML) {
        ChangeLogWriterEP.getInstance(dialog.project, fileType)
            .collectChangeSource(ChangeModel(xmlTag, LiquibaseChange.DangerLevel.SAFE), dialog.database, null)
    } else {
        XmlHelper.reformatXmlSource(dialog.project, xmlSource)
    }
    editor.text = text
}
