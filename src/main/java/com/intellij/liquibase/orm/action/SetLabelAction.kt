/*
 * Edits a change set's labels with an auto-completing text field, mirroring the context action but
 * reading and writing labels.
 */
package com.intellij.liquibase.orm.action

import com.intellij.jpa.jpb.model.ui.component.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.liquibase.orm.LiquibaseHelper
import com.intellij.liquibase.orm.gui.ChangeLogTree
import com.intellij.liquibase.orm.gui.ChangeSetModel
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.psi.search.GlobalSearchScope

class SetLabelAction : ChangeSetValueAction<TextFieldWithAutoCompletionWithPopupButton>() {

    override fun commit(changeSetModel: ChangeSetModel, field: TextFieldWithAutoCompletionWithPopupButton) {
        // The whole field text replaces the labels value as one string, untrimmed and unchecked.
        changeSetModel.labels = field.text
    }

    override fun getField(tree: ChangeLogTree): TextFieldWithAutoCompletionWithPopupButton {
        return TextFieldWithAutoCompletionWithPopupButton(tree.project).apply {
            val helper = LiquibaseHelper.getInstance(tree.project)
            // Completion offers labels found in project scope, so library content is not
            // suggested.
            setAutoCompletionItems(helper.findAllLabels(GlobalSearchScope.projectScope(tree.project)))
        }
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
        return ActionUpdateThread.BGT
    }
}
