/*
 * Drives the diff action's preview to merge a drop and a create of the same object into a rename,
 * then checks the saved changelog. Each test first adds database objects that differ from the
 * example project's model, so the diff holds both a drop and a create. The first dialog gets a
 * plain OK; the preview's answer waits for loading, calls merge for each pair and accepts. merge
 * selects one change node, waits for its details panel of the expected type, then points that
 * panel's drop-down at the other node. Some answers queue a further answer for the dialog a merge
 * opens.
 */
package com.intellij.liquibase.orm

import com.intellij.liquibase.orm.action.CreateDiffChangeLogAction
import com.intellij.liquibase.orm.gui.AbstractMergePanel
import com.intellij.liquibase.orm.gui.ChangeLogPreviewDialog
import com.intellij.liquibase.orm.gui.ChangeModel
import com.intellij.liquibase.orm.gui.ChooseUnnecessaryChangesDialog
import com.intellij.liquibase.orm.gui.MergeAddColumnPanel
import com.intellij.liquibase.orm.gui.MergeCreateTablePanel
import com.intellij.liquibase.orm.gui.MergeDropSequencePanel
import com.intellij.liquibase.orm.gui.MergeDropTablePanel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import com.intellij.ui.RowsDnDSupport
import java.nio.file.Files
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath
import kotlin.io.path.readText

/** Merging a drop and a create of the same thing into a data-safe rename, in the preview's change panels. */
class MergeChangesJobTest : PreviewDialogTestCase() {

    /** Selects the change and picks [dropNode] in the merge drop-down of its details panel. */
    private inline fun <reified T : AbstractMergePanel> merge(preview: ChangeLogPreviewDialog, node: DefaultMutableTreeNode, dropNode: DefaultMutableTreeNode) {
        // Selection is set on the EDT because the tree is a Swing component; the details panel is
        // built afterwards, so the next line polls for it.
        SwingUtilities.invokeAndWait { preview.tree.selectionPath = TreePath(node.path) }
        waitUntil { components<T>(preview.rightPanel).isNotEmpty() }
        // single() fails the test if the right panel shows no panel of type T or more than one.
        SwingUtilities.invokeAndWait { components<T>(preview.rightPanel).single().updateXmlTag(dropNode) }
    }

    @Test
    fun `a dropped and a created table or column become a rename`() {
        sql("CREATE TABLE owner_old (id BIGINT PRIMARY KEY, last_name VARCHAR(80) NOT NULL, email VARCHAR(120))",
            "CREATE TABLE pets (id BIGINT PRIMARY KEY, nick VARCHAR(50) NOT NULL, birth_date DATE, type VARCHAR(255), owner_id BIGINT)")
        // The first answer accepts the opening dialog; the second runs once the preview is shown.
        answerDialogs(::pressOk, { dialog ->
            val preview = loaded(dialog)
            merge<MergeCreateTablePanel>(preview, change(preview, "createTable", "owners"), change(preview, "dropTable", "owner_old"))
            merge<MergeAddColumnPanel>(preview, change(preview, "addColumn", "pets"), change(preview, "dropColumn", "pets"))
            pressOkInPreview(dialog)
        })

        performAction(CreateDiffChangeLogAction.ID)

        val text = changelogs().single().readText()
        // The new name comes from the model in lower case and the old one from H2 in upper case,
        // e.g. owners and OWNER_OLD.
        assertTrue(text.contains("<renameTable newTableName=\"owners\" oldTableName=\"OWNER_OLD\"/>"), text)
        // nick is the database column and name is the model's; the rename keeps NICK's type
        // VARCHAR(50).
        assertTrue(text.contains("<renameColumn tableName=\"pets\" oldColumnName=\"NICK\" newColumnName=\"name\" columnDataType=\"VARCHAR(50)\"/>"), text)
        // After both merges, none of the original create, drop or add tags may remain.
        assertFalse(Regex("<createTable tableName=\"owners\"|<dropTable|<dropColumn|<addColumn").containsMatchIn(text), text)
    }

    @Test
    fun `merging from the drop side renames the sequence and table and removes the ticked dependent changes`() {
        sql("CREATE TABLE owner_old (id BIGINT PRIMARY KEY, last_name VARCHAR(80) NOT NULL, email VARCHAR(120))", "CREATE SEQUENCE pet_seq_old")
        answerDialogs(::pressOk, { dialog ->
            val preview = loaded(dialog)
            // Merging from the drop side: the drop change is selected and the create is picked in
            // its drop-down.
            merge<MergeDropSequencePanel>(preview, change(preview, "dropSequence"), change(preview, "createSequence"))
            // Queued before the table merge so that the dialog this merge opens is accepted with
            // its changes as ticked.
            answerDialogs({ dependents -> dependents.doOKAction() })
            merge<MergeDropTablePanel>(preview, change(preview, "dropTable", "owner_old"), change(preview, "createTable", "owners"))
            pressOkInPreview(dialog)
        })

        performAction(CreateDiffChangeLogAction.ID)

        val text = changelogs().single().readText()
        assertTrue(text.contains("<renameSequence oldSequenceName=\"PET_SEQ_OLD\" newSequenceName=\"pet_seq\"/>"), text)
        assertTrue(text.contains("<renameTable newTableName=\"owners\" oldTableName=\"OWNER_OLD\"/>") && text.contains("FK_VISIT_ON_PET"), text)
        // Absence of these tags shows that the ticked dependent changes, such as the unique
        // constraint and FK_PETS_ON_OWNER, were removed along with the create and drop.
        assertFalse(Regex("<createSequence|<dropSequence|<dropTable|addUniqueConstraint|FK_PETS_ON_OWNER").containsMatchIn(text), text)
    }

    @Test
    fun `the dependent changes of renaming a table that another table's key references include that key's drop`() {
        sql("CREATE TABLE owners (id BIGINT PRIMARY KEY, last_name VARCHAR(80) NOT NULL)",
            "CREATE TABLE pets (id BIGINT PRIMARY KEY, owner_id BIGINT, CONSTRAINT FK_PETS_ON_OWNER FOREIGN KEY (owner_id) REFERENCES owners (id))")
        val owner = projectDir.resolve("src/main/java/com/example/petclinic/Owner.java")
        // Mapping the entity to clients makes the diff create clients and drop owners, so merging
        // them renames a table that pets' foreign key references.
        Files.writeString(owner, Files.readString(owner).replace("@Table(name = \"owners\")", "@Table(name = \"clients\")"))
        // Filled inside the chooser's answer and asserted only after the action returns.
        var dependents = emptyList<String>()
        answerDialogs(::pressOk, { dialog ->
            val preview = loaded(dialog)
            answerDialogs({ chooser ->
                dependents = (chooser as ChooseUnnecessaryChangesDialog).changeNodes.map { (it.userObject as ChangeModel).xmlTag!!.text }
                // Cancelling still leaves dependents filled; the assertion needs only what was
                // offered.
                chooser.doCancelAction()
            })
            merge<MergeCreateTablePanel>(preview, change(preview, "createTable", "clients"), change(preview, "dropTable", "owners"))
            pressOkInPreview(dialog)
        })

        performAction(CreateDiffChangeLogAction.ID)

        // The offered changes must include dropping FK_PETS_ON_OWNER on PETS, since that key
        // references the renamed table.
        assertTrue(dependents.any { Regex("<dropForeignKeyConstraint[^>]*baseTableName=\"PETS\"[^>]*FK_PETS_ON_OWNER").containsMatchIn(it) }, dependents.toString())
    }

    @Test
    fun `a change set dropped among another's changes merges into it, its changes still count as antagonists and keep their own columns`() {
        sql("CREATE TABLE owners (id BIGINT PRIMARY KEY, last_name VARCHAR(80) NOT NULL)",
            "CREATE TABLE pets (id BIGINT PRIMARY KEY, nick VARCHAR(50) NOT NULL, birth_date DATE, type VARCHAR(255), owner_id BIGINT)")
        // Set on the EDT inside the preview's answer and asserted after the action finishes.
        var stillAntagonist = false
        answerDialogs(::pressOk, { dialog ->
            val preview = loaded(dialog)
            val addPetsColumn = change(preview, "addColumn", "pets")
            SwingUtilities.invokeAndWait {
                val tree = preview.tree
                // The changeset holding the pets addColumn is selected, and then dropped below the
                // owners addColumn row.
                tree.selectionPath = TreePath((addPetsColumn.parent as DefaultMutableTreeNode).path)
                tree.myTreeModel.drop(tree.getRowForPath(tree.selectionPath), tree.getRowForPath(TreePath(change(preview, "addColumn", "owners").path)),
                    RowsDnDSupport.RefinedDropSupport.Position.BELOW)
                // Even after the move, the pets addColumn must still be offered in the merge popup
                // for pets.nick.
                stillAntagonist = addPetsColumn in tree.antagonistChangesCache.getPopupChangeNodes("pets", "nick", false)
            }
            pressOkInPreview(dialog)
        })

        performAction(CreateDiffChangeLogAction.ID)

        assertTrue(stillAntagonist)
        val text = changelogs().single().readText()
        // Maps each addColumn's table to its column names. owners keeping only email and pets only
        // name shows the moved changes were not mixed into one tag.
        val added = Regex("<addColumn tableName=\"(\\w+)\">(.*?)</addColumn>", RegexOption.DOT_MATCHES_ALL).findAll(text)
            .associate { it.groupValues[1] to Regex("<column name=\"(\\w+)\"").findAll(it.groupValues[2]).map { match -> match.groupValues[1] }.toList() }
        assertEquals(mapOf("owners" to listOf("email"), "pets" to listOf("name")), added, text)
    }
}
