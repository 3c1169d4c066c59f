/*
 * Provides a base for tests of the diff action's preview dialog and a test class that edits its
 * tree through the registered tree actions. The helpers find change nodes by tag and table, run an
 * action with a given selection from the tree popup's place, wait for loading to finish, and
 * collect the written changelogs. In each test, the preview's answer edits the tree, queuing
 * answers for the dialogs an action opens before running it, and then accepts. The saved files and
 * LiquibaseChangesConfig's exclusion list are checked afterwards.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.ui.component.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.liquibase.orm.action.CreateDiffChangeLogAction
import com.intellij.liquibase.orm.action.group.OtherActionsGroup
import com.intellij.liquibase.orm.config.LiquibaseChange
import com.intellij.liquibase.orm.config.LiquibaseChangeIdentifier
import com.intellij.liquibase.orm.config.LiquibaseChangesConfig
import com.intellij.liquibase.orm.gui.ChangeLogModel
import com.intellij.liquibase.orm.gui.ChangeLogPreviewDialog
import com.intellij.liquibase.orm.gui.ChangeModel
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.ui.components.JBLoadingPanel
import host.ActionUi
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath
import kotlin.io.path.readText

/** The preview dialog as the diff action opens it: its tree nodes, and its tree actions run as the user does. */
abstract class PreviewDialogTestCase : LiquibaseTestCase() {

    /**
     * The preorder walk lists the root first and each node before its children.
     */
    fun nodes(preview: ChangeLogPreviewDialog): List<DefaultMutableTreeNode> =
        preview.tree.rootNode.preorderEnumeration().toList().filterIsInstance<DefaultMutableTreeNode>()

    /**
     * Returns the first match in preorder and throws if none matches; table names compare
     * case-insensitively because database-side names come upper-case, e.g. OWNER_OLD.
     */
    fun change(preview: ChangeLogPreviewDialog, tag: String, table: String? = null) =
        nodes(preview).first { (it.userObject as? ChangeModel)?.let { model -> model.tagName == tag && (table == null || model.tableName.equals(table, ignoreCase = true)) } == true }

    /** Selects the nodes and runs the action from the tree's popup, as the user does. */
    fun runOnTree(preview: ChangeLogPreviewDialog, actionId: String, vararg selected: DefaultMutableTreeNode) =
        SwingUtilities.invokeAndWait {
            // Selection and action run in one EDT block, so the action sees exactly these selected
            // nodes.
            preview.tree.selectionPaths = selected.map { TreePath(it.path) }.toTypedArray()
            // The data context comes from the tree component, so the action finds the preview's
            // tree.
            ActionUi.perform(ActionManager.getInstance().getAction(actionId), ActionUi.dataContext(preview.tree), "changeLogTreePopup", null)
        }

    fun loaded(dialog: DialogWrapper): ChangeLogPreviewDialog {
        val preview = dialog as ChangeLogPreviewDialog
        waitUntil {
            // An exception from reading rightPanel counts as not ready yet, like a panel that is
            // still loading.
            runCatching { preview.rightPanel }.isSuccess && components<JBLoadingPanel>(dialog.contentPanel).none { it.isLoading }
        }
        return preview
    }

    fun changelogs(): List<Path> =
        Files.walk(resources().resolve("db")).filter { it.fileName.toString().endsWith("-changelog.xml") }.toList()
}

/** Curating the preview tree through the registered tree actions, then saving it. */
class PreviewTreeEditJobTest : PreviewDialogTestCase() {

    @Test
    fun `removed, ignored, moved and context-tagged changes are saved as edited`() {
        var newChangeLogName = ""
        answerDialogs(::pressOk, { dialog ->
            val preview = loaded(dialog)
            runOnTree(preview, "LiquibaseRemoveAndIgnore", change(preview, "createSequence"))
            runOnTree(preview, "LiquibaseRemoveFromChangeLog", change(preview, "createIndex"))
            // Adding a changelog leaves its new node selected, which the next line reads.
            runOnTree(preview, "LiquibaseAddChangeLog", change(preview, "createTable", "owners"))
            val newChangeLog = preview.tree.selectedNode!!
            newChangeLogName = (newChangeLog.userObject as ChangeLogModel).fileName
            // Queued before the move, so the selection dialog the move opens picks the new
            // changelog.
            answerDialogs({ select -> components<ComboBox<Any>>(select.contentPanel).first().selectedItem = newChangeLog; select.doOKAction() })
            runOnTree(preview, "LiquibaseMoveToAnotherChangeLog", change(preview, "createTable", "visit"))
            answerDialogs({ field -> components<TextFieldWithAutoCompletionWithPopupButton>(field.contentPanel).first().setText("test"); field.doOKAction() })
            // The context is set on the owners changeset, the parent of its createTable node.
            runOnTree(preview, "LiquibaseSetContext", change(preview, "createTable", "owners").parent as DefaultMutableTreeNode)
            pressOkInPreview(dialog)
        })

        performAction(CreateDiffChangeLogAction.ID)

        val texts = changelogs().associate { it.fileName.toString() to it.readText() }
        // The node's file name may lack the extension; e.g. "x" is saved as "x.xml".
        val movedName = if (newChangeLogName.endsWith(".xml")) newChangeLogName else "$newChangeLogName.xml"
        val moved = texts.getValue(movedName)
        assertTrue(moved.contains("<createTable tableName=\"visit\">") && !moved.contains("owners"), moved)
        // The other file must be exactly one, the main changelog.
        val main = texts.filterKeys { it != movedName }.values.single()
        assertFalse(Regex("createSequence|createIndex|<createTable tableName=\"visit\"").containsMatchIn(main), main)
        assertTrue(Regex("<changeSet [^>]*context=\"test\"[^>]*>\\s*<createTable tableName=\"owners\"").containsMatchIn(main), main)
        val ignored = LiquibaseChangesConfig.getInstance(project).excludeChanges
        // Only the sequence removed with LiquibaseRemoveAndIgnore may be excluded, printed as
        // tag(name).
        assertEquals(listOf("createSequence(pet_seq)"), ignored.map { it.toString() }, ignored.toString())
    }

    @Test
    fun `an ignored change is restored into a chosen changeset and a danger level selection is removed`() {
        val config = LiquibaseChangesConfig.getInstance(project)
        // Excluding the sequence beforehand makes the preview list it under the ignored node.
        config.excludeChanges.add(LiquibaseChangeIdentifier("createSequence", "pet_seq"))
        answerDialogs(::pressOk, { dialog ->
            val preview = loaded(dialog)
            val sequence = change(preview, "createSequence")
            assertEquals(preview.tree.ignoredNode, sequence.parent)
            val ownersChangeSet = change(preview, "createTable", "owners").parent
            answerDialogs({ select ->
                val (changeLogs, changeSets) = components<ComboBox<Any>>(select.contentPanel)
                // Each combo box's last entry offers a new changelog or changeset after the
                // existing ones.
                assertEquals(listOf("New changelog", "New changeset"), listOf(changeLogs, changeSets).map { it.getItemAt(it.itemCount - 1) })
                // Choosing the owners changeset makes the restored sequence land after its
                // createTable, as the regex below checks.
                changeSets.selectedItem = ownersChangeSet
                select.doOKAction()
            })
            runOnTree(preview, "LiquibaseRemoveFromIgnore", sequence)
            SwingUtilities.invokeAndWait {
                // Selects all changes of the CAUTION level; the next assertion shows this picks
                // only addUniqueConstraint.
                OtherActionsGroup(preview.tree, "").SelectAllChangeAction(LiquibaseChange.DangerLevel.CAUTION)
                    .actionPerformed(AnActionEvent(ActionUi.dataContext(preview.tree), Presentation(), "", null))
            }
            // Selected nodes are changesets, so their children's tags are compared.
            assertEquals(listOf("addUniqueConstraint"), preview.tree.selectedNodes.flatMap { it.children().toList() }
                .map { ((it as DefaultMutableTreeNode).userObject as ChangeModel).tagName })
            // Removing the selected changesets takes addUniqueConstraint out of the saved
            // changelog.
            runOnTree(preview, "LiquibaseRemoveFromChangeLog", *preview.tree.selectedNodes.toTypedArray())
            pressOkInPreview(dialog)
        })

        performAction(CreateDiffChangeLogAction.ID)

        val text = changelogs().single().readText()
        // Only the first changeset is searched, so the sequence must follow the owners createTable
        // within it.
        assertTrue(Regex("<createTable tableName=\"owners\">[\\s\\S]*?</createTable>\\s*<createSequence [^>]*sequenceName=\"pet_seq\"")
            .containsMatchIn(text.substringBefore("</changeSet>")), text)
        assertFalse(text.contains("addUniqueConstraint"), text)
        // Restoring the change also takes it off the exclusion list.
        assertTrue(config.excludeChanges.isEmpty(), config.excludeChanges.toString())
    }
}
