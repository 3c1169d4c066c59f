package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.ui.component.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.liquibase.orm.action.LiquibaseUpdateAction
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Test
import kotlin.io.path.readText
import kotlin.io.path.writeText

class UpdateJobTest : LiquibaseTestCase() {

    @Test
    fun `update runs the changelog in its own process for the given context and labels and stops at the failing changeset`() {
        // the update runs in another process, so the database is a file one both can open
        dbUrl = "jdbc:h2:file:${tempDir.resolve("db/petclinic")};AUTO_SERVER=TRUE"
        val properties = resources().resolve("application.properties")
        properties.writeText(properties.readText().replace(Regex("spring.datasource.url=.*"), "spring.datasource.url=$dbUrl"))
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

        performAction(LiquibaseUpdateAction.ID)

        val end = System.currentTimeMillis() + 120_000 // a java process starts: slow on a busy machine
        while (System.currentTimeMillis() < end &&
            runCatching { query("select locked from databasechangeloglock") != listOf("FALSE") || "visit" !in tables() }.getOrDefault(true)) {
            Thread.sleep(200)
        }
        assertEquals(listOf("1"), query("select id from databasechangelog"), tables().toString())
        assertFalse("never" in tables() || "skipped" in tables() || "other_label" in tables())
    }
}
