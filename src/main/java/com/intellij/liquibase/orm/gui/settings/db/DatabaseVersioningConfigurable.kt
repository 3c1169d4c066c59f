package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.ide.BrowserUtil
import com.intellij.ide.TooltipTitle
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.help.JpaHelpConstants
import com.intellij.jpa.jpb.model.help.helpUrlWithoutPrefix
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.ContextHelpLabel
import com.intellij.util.ui.components.BorderLayoutPanel

import javax.swing.JComponent

/**
 * Adds a help icon explaining Velocity templates; by default its link leads to the Liquibase
 * settings help page.
 */
fun wrapToVelocityHelpPanel(
  field: JComponent,
  helpUrl: String = JpaHelpConstants.PluginDoc.liquibaseSettings.helpUrlWithoutPrefix())
  : JComponent {
  val title = JpaModelBundle.message("velocity.template")
  val description = LiquibaseResourceBundle.message("changelog.velocity.template.description")
  return wrapToHelpPanel(field, title, description, helpUrl)
}

fun wrapToHelpPanel(field: JComponent,
                    @TooltipTitle title: String,
                    @NlsContexts.Tooltip description: String,
                    helpUrl: String): JComponent {
  return BorderLayoutPanel(10, 4).apply {
    addToCenter(field)
    // The "learn more" link opens helpUrl in the system browser.
    addToRight(ContextHelpLabel.createWithLink(title, description, JpaModelBundle.message("learn.more")) {
      BrowserUtil.browse(helpUrl)
    })
  }
}
