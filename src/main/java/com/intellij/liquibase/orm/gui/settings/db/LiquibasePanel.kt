/*
 * Base for settings panels that track unsaved edits with one modified flag, which subclasses set
 * through the shared listeners. apply saves and reset loads through the subclass hooks, each then
 * clearing the flag.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.jpa.jpb.model.ui.DocumentAdapter
import com.intellij.openapi.project.Project
import java.awt.event.ActionListener
import javax.naming.ConfigurationException
import javax.swing.JPanel
import javax.swing.event.DocumentListener

abstract class LiquibasePanel(val project: Project) : JPanel() {

    protected var modified = false
    protected var modifyListener = ActionListener { modified = true }
    protected var documentListener: DocumentListener = DocumentAdapter { modified = true }

    abstract fun loadFromState()
    abstract fun saveToState()

    open fun isModified(): Boolean {
        return modified
    }

    @Throws(ConfigurationException::class)
    fun apply() {
        saveToState()
        // Cleared only after saveToState returns, so an exception while saving leaves the panel
        // marked modified.
        modified = false
    }

    fun reset() {
        loadFromState()
        modified = false
    }

}
