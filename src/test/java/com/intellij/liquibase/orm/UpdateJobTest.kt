/*
 * Runs the update action against a file-based H2 database in a separate process, with context main
 * and label lblA typed into the update dialog. It then checks the changelog table and the created
 * tables. The appended changesets cover a wrong context, a matching one, a wrong label, a failing
 * statement and one after it.
 */
package com.intellij.liquibase.orm

import com.intellij.execution.process.ProcessHandler
import com.intellij.jpa.jpb.model.ui.component.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.liquibase.orm.action.LiquibaseUpdateAction
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.io.path.readText
import kotlin.io.path.writeText

class UpdateJobTest : LiquibaseTestCase() {

    @Test
    fun `update runs the changelog in its own process for the given context and labels and stops at the failing changeset`() {
        // the update runs in another process, so the database is a file one both can open
        dbUrl = "jdbc:h2:file:${tempDir.resolve("db/petclinic")};AUTO_SERVER=TRUE"
        val properties = resources().resolve("application.properties")
        // application.properties is pointed at the file database so that the update uses it.
        properties.writeText(properties.readText().replace(Regex("spring.datasource.url=.*"), "spring.datasource.url=$dbUrl"))
        // The file's modification time is moved two seconds ahead of now.
        properties.toFile().setLastModified(System.currentTimeMillis() + 2000)
        val master = resources().resolve("db/changelog/db.changelog-master.xml")
        master.writeText(master.readText().replace("</databaseChangeLog>", """
            <changeSet id="0" author="me" context="other"><createTable tableName="skipped"><column name="id" type="int"/></createTable></changeSet>
            <changeSet id="1" author="me" context="main" labels="lblA"><createTable tableName="visit"><column name="id" type="int"/></createTable></changeSet>
            <changeSet id="1b" author="me" context="main" labels="lblB"><createTable tableName="other_label"><column name="id" type="int"/></createTable></changeSet>
            <changeSet id="2" author="me"><sql>insert into no_such_table values (1)</sql></changeSet>
            <changeSet id="3" author="me"><createTable tableName="never"><column name="id" type="int"/></createTable></changeSet>
        </databaseChangeLog>"""))
        answerDialogs({ dialog ->
            val (contexts, labels) = components<TextFieldWithAutoCompletionWithPopupButton>(dialog.contentPanel)
            contexts.text = "main"
            labels.text = "lblA"
            pressButton(dialog, "Update")
        })

        // The count of started processes is taken before the action so the new process can be told
        // apart.
        val started = ProcessHandler.STARTED.size
        performAction(LiquibaseUpdateAction.ID)

        waitUntil { ProcessHandler.STARTED.size > started }
        val update = ProcessHandler.STARTED.last()
        // the database is opened once the process has ended: opened meanwhile, it can lock the process out
        assertTrue(update.waitFor(300_000), update.text) // the bound is only a safety net
        // Only changeset 1 is recorded: 0 has another context, 1b another label, and 2 fails on a
        // missing table and stops the run before 3.
        assertEquals(listOf("1"), query("select id from databasechangelog"), update.text)
        assertFalse("never" in tables() || "skipped" in tables() || "other_label" in tables(), update.text)
    }
}
