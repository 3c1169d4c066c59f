/*
 * Builds the preview tree's "other actions" popup on demand. Each click creates a fresh group with
 * one select-all action per danger level supported by the tree's dialog settings, a separator,
 * then expand-all and collapse-all actions. The popup is shown relative to the component that
 * raised the event. The inner select action uses the outer tree, while the expand and collapse
 * actions are given the tree explicitly.
 */
package com.intellij.liquibase.orm.action.group

import com.intellij.icons.AllIcons
import com.intellij.ide.HelpTooltip
import com.intellij.ide.IdeBundle
import com.intellij.jpa.jpb.model.JpaIcons
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.config.LiquibaseChange
import com.intellij.liquibase.orm.gui.ChangeLogTree
import com.intellij.openapi.actionSystem.ActionButtonComponent
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.NlsActions
import com.intellij.util.ui.tree.TreeUtil
import javax.swing.JTree

/**
 * The caption serves as both the button's text and its description.
 */
class OtherActionsGroup(val tree: ChangeLogTree, @NlsActions.ActionText caption: String) : AnAction() {

  init {
    templatePresentation.icon = JpaIcons.OtherActions
    templatePresentation.text = caption
    templatePresentation.description = caption
  }

  override fun actionPerformed(e: AnActionEvent) {
    val group = DefaultActionGroup()
    // The supported levels decide how many select entries appear and in what order.
    tree.previewDialogSettings.supportedDangerLevels.forEach {
      group.add(SelectAllChangeAction(it))
    }
    group.addSeparator()
    group.add(ExpandAllAction(tree))
    group.add(CollapseAllAction(tree))

    // The row limit of Int.MAX_VALUE keeps the list from being cut short.
    val popup = JBPopupFactory.getInstance().createActionGroupPopup(
      null, group, e.dataContext, true, null, Int.MAX_VALUE)

    // Without an input event or source component the popup is created but never shown.
    e.inputEvent?.component?.let {
      HelpTooltip.setMasterPopup(it, popup)
      // A toolbar button gets the popup below it; any other component gets it centred.
      when (it) {
        is ActionButtonComponent -> popup.showUnderneathOf(it)
        else -> popup.showInCenterOf(it)
      }
    }
  }

  inner class SelectAllChangeAction(val dangerLevel: LiquibaseChange.DangerLevel) :
    AnAction(LiquibaseResourceBundle.message("select.all.danger.level", dangerLevel.name), "", dangerLevel.icon) {
    override fun actionPerformed(e: AnActionEvent) {
      // Clearing the selection first means only changes of the chosen danger level end up
      // selected.
      tree.selectionPaths = arrayOf()
      tree.selectChangesByDangerLevel(dangerLevel)
    }
  }

  private class ExpandAllAction(val tree: JTree) : AnAction(
    IdeBundle.message("action.expand.all"), null, AllIcons.Actions.Expandall
  ) {
    override fun actionPerformed(e: AnActionEvent) {
      TreeUtil.expandAll(tree)
    }
  }

  private class CollapseAllAction(val tree: JTree) : AnAction(
    IdeBundle.message("action.collapse.all"), null, AllIcons.Actions.Collapseall
  ) {
    override fun actionPerformed(e: AnActionEvent) {
      TreeUtil.collapseAll(tree, 1)
    }
  }
}
