/*
 * Wraps one editing component in a dialog that is as tall as the component's preferred height and
 * a scaled 350 wide, with the component focused on open.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.openapi.project.Project
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.components.BorderLayoutPanel
import javax.swing.JComponent

/**
 * A dialog around one editing field; the caller reads the field after OK.
 */
class FieldDialog(project: Project, title: String, private val field: JComponent) : HDialogWrapper(project) {

    init {
        this.title = title
        // Called here, after the field property is set, because init() builds the content through
        // createCenterPanel, which reads field.
        init()
    }

    override fun createCenterPanel(): JComponent = BorderLayoutPanel().apply {
        addToCenter(field)
        preferredSize = JBUI.size(350, field.preferredSize.height)
    }

    override fun getPreferredFocusedComponent(): JComponent = field
}
