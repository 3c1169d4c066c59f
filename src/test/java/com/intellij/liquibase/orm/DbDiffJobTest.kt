/*
 * Tests diffs between two H2 databases through LiquibaseCommandManager. The first fills the test
 * database with owners and pets and makes a second in-memory database holding only an id-only
 * owners table. It then expects the changelog to add the missing column, table and foreign key
 * without dropping anything. The second runs init and diff and then checks that only the querying
 * session is left open.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.sql.DriverManager
import java.util.UUID
import javax.swing.SwingUtilities

/** One database diffed against another, as the diff action does for a database source. */
class DbDiffJobTest : LiquibaseTestCase() {

    @Test
    fun `diff of a database against another yields the changes the target lacks`() {
        sql("create table owners (id bigint primary key, last_name varchar(80) not null)",
            "create table pets (id bigint primary key, owner_id bigint, constraint fk_pets_owner foreign key (owner_id) references owners(id))")
        // A random name gives each run its own in-memory database, and DB_CLOSE_DELAY=-1 keeps it
        // alive after the connection that created it closes.
        val targetUrl = "jdbc:h2:mem:${UUID.randomUUID()};DB_CLOSE_DELAY=-1"
        DriverManager.getConnection(targetUrl, "sa", "").use { it.createStatement().execute("create table owners (id bigint primary key)") }

        var text = ""
        // The command manager is called on the Swing event thread, and the changelog text is
        // copied out through the captured variable.
        SwingUtilities.invokeAndWait {
            text = LiquibaseCommandManager.getInstance(project)
                .generateDiffChangeLogTag(DbProperties.create(dbUrl, "sa", ""), DbProperties.create(targetUrl, "sa", ""))!!.text
        }

        // The patterns ignore case because H2 reports unquoted names in upper case.
        assertTrue(Regex("<addColumn tableName=\"OWNERS\">\\s*<column name=\"LAST_NAME\"", RegexOption.IGNORE_CASE).containsMatchIn(text), text)
        assertTrue(Regex("<createTable tableName=\"PETS\">", RegexOption.IGNORE_CASE).containsMatchIn(text), text)
        assertTrue(Regex("<addForeignKeyConstraint[^>]*constraintName=\"FK_PETS_OWNER\"", RegexOption.IGNORE_CASE).containsMatchIn(text), text)
        // No drop may appear, since the target lacks things but holds nothing the source lacks.
        assertFalse(text.contains("<drop"), text)
    }

    @Test
    fun `init and diff of a database close every connection they open to it`() {
        val otherUrl = "jdbc:h2:mem:${UUID.randomUUID()};DB_CLOSE_DELAY=-1"
        SwingUtilities.invokeAndWait {
            val manager = LiquibaseCommandManager.getInstance(project)
            manager.generateInitChangeLogTag(DbProperties.create(dbUrl, "sa", ""))
            manager.generateDiffChangeLogTag(DbProperties.create(dbUrl, "sa", ""), DbProperties.create(otherUrl, "sa", ""))
        }

        // only the session of this query is left
        assertEquals(listOf("1"), query("select count(*) from information_schema.sessions"))
    }
}
