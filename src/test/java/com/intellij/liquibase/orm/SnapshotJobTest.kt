/*
 * Runs the snapshot action once per source and checks the JSON it writes to snapshot.json. It then
 * snapshots a database brought to the model's state and checks that diffing the model against that
 * snapshot finds no changes.
 */
package com.intellij.liquibase.orm

import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.action.GenerateSnapshotAction
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.ui.component.DbTypeField
import com.intellij.ui.components.JBRadioButton
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.SwingUtilities
import kotlin.io.path.readText

class SnapshotJobTest : LiquibaseTestCase() {

    /**
     * Returns a dialog answer that clicks the radio button labelled with the bundle message for
     * the source key, picks H2 as the database type and accepts.
     */
    private fun choose(source: String): (DialogWrapper) -> Unit = { dialog ->
        components<JBRadioButton>(dialog.contentPanel).first { it.text == LiquibaseResourceBundle.message(source) }.doClick()
        components<DbTypeField>(dialog.contentPanel).single().selectedItem = DbType.H2
        pressOk(dialog)
    }

    @Test
    fun `snapshots of the database and of the model are written as JSON files`() {
        sql("create table things (id bigint primary key, label varchar(20) not null)")
        val snapshot = projectDir.resolve("snapshot.json")

        answerDialogs(choose("db"))
        performAction(GenerateSnapshotAction.ID)
        // The test polls for the file instead of reading it right after the action.
        waitUntil { Files.exists(snapshot) }
        val db = snapshot.readText()
        // The database snapshot shows H2's upper-case names, THINGS and LABEL, while the model
        // snapshot holds the entities' lower-case names.
        assertTrue(db.startsWith("{\n  \"snapshot\"") && db.contains("\"name\": \"THINGS\"") && db.contains("\"name\": \"LABEL\""), db)

        // Deleting the file makes the second wait see the model snapshot instead of the database
        // one left from before.
        Files.delete(snapshot)
        answerDialogs(choose("model"))
        performAction(GenerateSnapshotAction.ID)
        waitUntil { Files.exists(snapshot) }
        val model = snapshot.readText()
        assertTrue(model.contains("\"name\": \"pets\"") && model.contains("\"name\": \"idx_pets_name\"") && model.contains("\"name\": \"pet_seq\""), model)
    }

    @Test
    fun `the model diffed against a snapshot of a database that matches it has no changes`() {
        // The database is first brought to the model's state by applying the model's own diff.
        update(modelDiff()!!.text)
        val snapshot = projectDir.resolve("db.json").toString()
        SwingUtilities.invokeAndWait { LiquibaseCommandManager.getInstance(project).generateSnapshot(snapshot, DbProperties.create(dbUrl, "sa", "")) }

        val target = LiquibaseSnapshotHelper.getInstance(project).createSnapshotWrapper(snapshot)!!.createDbProperties()
        // A diff without sub-tags counts as no changes; its text is kept only when sub-tags
        // remain, so the failure message shows them.
        assertNull(modelDiff(target)?.takeIf { it.subTags.isNotEmpty() }?.text)
    }
}
