/*
 * Combines a Liquibase change panel and an exclude-change panel into one settings page backed by
 * the project's LiquibaseChangesConfig. loadFromState re-initialises both sub-panels, and
 * saveToState writes both lists back to the config. isModified checks the inherited flag first and
 * then asks each sub-panel.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.config.LiquibaseChangesConfig
import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.ui.components.BorderLayoutPanel
import com.intellij.xml.util.XmlStringUtil
import java.awt.BorderLayout
import javax.swing.JLabel

class LiquibaseChangesAndExcludePanel(project: Project) : LiquibasePanel(project), Disposable {
  private val liquibaseChangePanel = LiquibaseChangesPanel(project)
  private val excludeChangePanel = ExcludeChangePanel(project)
  private val state = LiquibaseChangesConfig.getInstance(project)

  init {
    // The heading and the change panel are stacked in topPanel at NORTH, and the exclude panel
    // fills the remaining CENTER space.
    layout = BorderLayout(0, 8)
    val topPanel = BorderLayoutPanel(0, 4)
    topPanel.add(JLabel(
      XmlStringUtil.wrapInHtml(LiquibaseResourceBundle.message("settings.changes.title"))
    ), BorderLayout.NORTH)
    topPanel.add(liquibaseChangePanel, BorderLayout.CENTER)
    add(topPanel, BorderLayout.NORTH)
    add(excludeChangePanel, BorderLayout.CENTER)
  }

  override fun saveToState() {
    // Each wrapper is turned back into a change with buildLiquibaseChange, and both config lists
    // are replaced with new mutable lists.
    state.liquibaseChanges = liquibaseChangePanel.liquibaseWrapperChanges.map { it.buildLiquibaseChange() }.toMutableList()
    state.excludeChanges = excludeChangePanel.getValues().toMutableList()
  }

  override fun loadFromState() {
    liquibaseChangePanel.init()
    excludeChangePanel.init()
  }

  override fun isModified(): Boolean {
    // The inherited flag short-circuits; otherwise the page is modified if any wrapper reports a
    // change or the exclude panel does.
    return if (super.isModified()) true
    else liquibaseChangePanel.liquibaseWrapperChanges.any { it.hasChanged() } || excludeChangePanel.isModified()
  }

  override fun dispose() {
    // Disposes liquibaseChangePanel through Disposer when this panel is disposed.
    Disposer.dispose(liquibaseChangePanel)
  }

  companion object {
    const val DISPLAY_NAME = "Liquibase Diff Changes"
  }
}
