/*
 * Checks that Show SQL in the update dialog previews the SQL of a pending changeset without
 * running it. A createTable changeset is appended to the master changelog, Show SQL is pressed,
 * and the dialogs shown after it are checked.
 */
package com.intellij.liquibase.orm

import com.intellij.liquibase.orm.action.LiquibaseUpdateAction
import com.intellij.liquibase.orm.gui.LiquibaseUpdateDialog
import com.intellij.liquibase.orm.gui.SqlPreviewDialog
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.io.path.readText
import kotlin.io.path.writeText

class ShowSqlJobTest : LiquibaseTestCase() {

    @Test
    fun `show SQL previews the pending changesets' SQL, applies nothing and returns to the update dialog`() {
        val master = resources().resolve("db/changelog/db.changelog-master.xml")
        master.writeText(master.readText().replace("</databaseChangeLog>",
            "<changeSet id=\"1\" author=\"me\"><createTable tableName=\"visit\"><column name=\"id\" type=\"int\"/></createTable></changeSet>\n</databaseChangeLog>"))
        answerDialogs({ pressButton(it, "Show SQL") })

        performAction(LiquibaseUpdateAction.ID)

        // Three dialogs are expected: the update dialog, the preview, and then the update dialog
        // again.
        waitUntil { shownDialogs.size >= 3 }
        val sql = (shownDialogs[1] as SqlPreviewDialog).text
        assertTrue(Regex("CREATE TABLE \\S*visit \\(id INT\\)", RegexOption.IGNORE_CASE).containsMatchIn(sql), sql)
        // The preview may have no blank before a line break and no run of two blank lines.
        assertFalse(Regex("[ \\t]\\R|\\R\\s*\\R\\s*\\R").containsMatchIn(sql), sql)
        assertTrue(shownDialogs[2] is LiquibaseUpdateDialog)
        assertFalse("visit" in tables())
    }
}
