/*
 * Builds the dialog's main content inside the loading panel: a splitter with the decorated tree on
 * the left and an empty right panel on the right. The tree and rightPanel are assigned here before
 * any listener can use them. The selection listener is registered before the first node is
 * selected, so that first selection already fills the right panel.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.liquibase.orm.gui.ChangeLogPreviewDialog.Companion.CHANGE_LOG_DIALOG
import com.intellij.liquibase.orm.gui.ChangeLogPreviewDialog.Companion.CHANGE_LOG_TREE_KEY
import com.intellij.liquibase.orm.gui.ChangeLogPreviewDialog.Companion.GENERATE_TO_SELECTED_EDITOR_KEY
import com.intellij.openapi.actionSystem.UiDataProvider
import com.intellij.openapi.application.EDT
import com.intellij.ui.OnePixelSplitter
import com.intellij.ui.components.JBLoadingPanel
import com.intellij.util.ui.JBUI
import com.intellij.util.ui.tree.TreeUtil
import java.awt.BorderLayout
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.loadMainPanel(mainPanel: JBLoadingPanel, dialog: ChangeLogPreviewDialog) {
    mainPanel.startLoading()
    dialog.tree = dialog.createTree()
    dialog.tree.persistenceUnitName = dialog.persistenceUnitName
    // Horizontal split; the tree side gets 0.4 of the width.
    val splitter = OnePixelSplitter(false, "${javaClass::getSimpleName}.splitter", 0.4f)

    // The tree, the dialog and the editor flag are exposed as data to the tree panel's toolbar
    // actions.
    splitter.firstComponent = UiDataProvider.wrapComponent(dialog.tree.createDecoratorPanel()) { sink ->
        sink[CHANGE_LOG_TREE_KEY] = dialog.tree
        sink[CHANGE_LOG_DIALOG] = dialog
        sink[GENERATE_TO_SELECTED_EDITOR_KEY] = dialog.isGenerateToSelectedEditor
    }

    dialog.rightPanel = JPanel(BorderLayout())
    dialog.rightPanel.border = JBUI.Borders.emptyLeft(JBUI.scale(6))
    splitter.secondComponent = dialog.rightPanel

    TreeUtil.expandAll(dialog.tree)
    dialog.tree.addTreeSelectionListener {
        dialog.repaintRightPanel()
    }

    TreeUtil.selectFirstNode(dialog.tree)

    // The spinner is removed and the splitter added on the event thread, after the tree is fully
    // set up.
    withContext(Dispatchers.EDT) {
        mainPanel.stopLoading()
        mainPanel.add(splitter, BorderLayout.CENTER)
    }
}
