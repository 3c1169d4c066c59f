package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.ui.editor.PreviewTextEditor
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.psi.xml.XmlTag
import com.intellij.ui.components.JBLabel
import com.intellij.ui.components.JBTextField
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import javax.swing.JPanel
import javax.swing.event.DocumentEvent
import javax.swing.event.DocumentListener

/**
 * Edits the defaultNullValue of an addNotNullConstraint change: the value that replaces the
 * existing nulls of the column before the constraint is added. Each edit is written into the tag
 * and the preview is refreshed.
 */
open class AddNotNullConstraintPanel(
    protected val xmlFileEditor: PreviewTextEditor,
    protected val xmlTag: XmlTag
) : JPanel(BorderLayout(6, 0)) {

    private val valueField = JBTextField()

    init {
        border = JBUI.Borders.emptyBottom(6)
        valueField.text = xmlTag.getAttributeValue(DEFAULT_NULL_VALUE) ?: ""
        valueField.document.addDocumentListener(object : DocumentListener {
            override fun insertUpdate(e: DocumentEvent) = valueChanged()
            override fun removeUpdate(e: DocumentEvent) = valueChanged()
            override fun changedUpdate(e: DocumentEvent) = valueChanged()
        })
        add(JBLabel("Default null value:"), BorderLayout.WEST)
        add(valueField, BorderLayout.CENTER)
    }

    private fun valueChanged() {
        val value = valueField.text
        WriteCommandAction.runWriteCommandAction(xmlTag.project) {
            // An empty value removes the attribute, so the nulls stay and the change may fail.
            xmlTag.setAttribute(DEFAULT_NULL_VALUE, value.ifEmpty { null })
        }
        updateDocument()
    }

    open fun updateDocument() {
        xmlFileEditor.text = xmlTag.text
    }

    companion object {
        private const val DEFAULT_NULL_VALUE = "defaultNullValue"
    }
}
