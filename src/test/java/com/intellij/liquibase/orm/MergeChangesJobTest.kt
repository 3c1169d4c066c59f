package com.intellij.liquibase.orm

import com.intellij.liquibase.orm.action.CreateDiffChangeLogAction
import com.intellij.liquibase.orm.gui.AbstractMergePanel
import com.intellij.liquibase.orm.gui.ChangeLogPreviewDialog
import com.intellij.liquibase.orm.gui.MergeAddColumnPanel
import com.intellij.liquibase.orm.gui.MergeCreateTablePanel
import com.intellij.liquibase.orm.gui.MergeDropSequencePanel
import com.intellij.liquibase.orm.gui.MergeDropTablePanel
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath
import kotlin.io.path.readText

/** Merging a drop and a create of the same thing into a data-safe rename, in the preview's change panels. */
class MergeChangesJobTest : PreviewDialogTestCase() {

    /** Selects the change and picks [dropNode] in the merge drop-down of its details panel. */
    private inline fun <reified T : AbstractMergePanel> merge(preview: ChangeLogPreviewDialog, node: DefaultMutableTreeNode, dropNode: DefaultMutableTreeNode) {
        SwingUtilities.invokeAndWait { preview.tree.selectionPath = TreePath(node.path) }
        waitUntil { components<T>(preview.rightPanel).isNotEmpty() }
        SwingUtilities.invokeAndWait { components<T>(preview.rightPanel).single().updateXmlTag(dropNode) }
    }

    @Test
    fun `a dropped and a created table or column become a rename`() {
        sql("CREATE TABLE owner_old (id BIGINT PRIMARY KEY, last_name VARCHAR(80) NOT NULL, email VARCHAR(120))",
            "CREATE TABLE pets (id BIGINT PRIMARY KEY, nick VARCHAR(50) NOT NULL, birth_date DATE, type VARCHAR(255), owner_id BIGINT)")
        answerDialogs(::pressOk, { dialog ->
            val preview = loaded(dialog)
            merge<MergeCreateTablePanel>(preview, change(preview, "createTable", "owners"), change(preview, "dropTable", "owner_old"))
            merge<MergeAddColumnPanel>(preview, change(preview, "addColumn", "pets"), change(preview, "dropColumn", "pets"))
            pressOkInPreview(dialog)
        })

        performAction(CreateDiffChangeLogAction.ID)

        val text = changelogs().single().readText()
        assertTrue(text.contains("<renameTable newTableName=\"owners\" oldTableName=\"OWNER_OLD\"/>"), text)
        assertTrue(text.contains("<renameColumn tableName=\"pets\" oldColumnName=\"NICK\" newColumnName=\"name\" columnDataType=\"VARCHAR(50)\"/>"), text)
        assertFalse(Regex("<createTable tableName=\"owners\"|<dropTable|<dropColumn|<addColumn").containsMatchIn(text), text)
    }

    @Test
    fun `merging from the drop side renames the sequence and table and removes the ticked dependent changes`() {
        sql("CREATE TABLE owner_old (id BIGINT PRIMARY KEY, last_name VARCHAR(80) NOT NULL, email VARCHAR(120))", "CREATE SEQUENCE pet_seq_old")
        answerDialogs(::pressOk, { dialog ->
            val preview = loaded(dialog)
            merge<MergeDropSequencePanel>(preview, change(preview, "dropSequence"), change(preview, "createSequence"))
            answerDialogs({ dependents -> dependents.doOKAction() })
            merge<MergeDropTablePanel>(preview, change(preview, "dropTable", "owner_old"), change(preview, "createTable", "owners"))
            pressOkInPreview(dialog)
        })

        performAction(CreateDiffChangeLogAction.ID)

        val text = changelogs().single().readText()
        assertTrue(text.contains("<renameSequence oldSequenceName=\"PET_SEQ_OLD\" newSequenceName=\"pet_seq\"/>"), text)
        assertTrue(text.contains("<renameTable newTableName=\"owners\" oldTableName=\"OWNER_OLD\"/>") && text.contains("FK_VISIT_ON_PET"), text)
        assertFalse(Regex("<createSequence|<dropSequence|<dropTable|addUniqueConstraint|FK_PETS_ON_OWNER").containsMatchIn(text), text)
    }
}
