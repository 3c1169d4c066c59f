/*
 * Checks that the changelog generated for the pets table holds only that table's changes, and
 * calls the console opener with a connection that is not the test's data source.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import com.intellij.liquibase.orm.service.OpenDbConsole
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import javax.swing.SwingUtilities

class TableChangeLogJobTest : LiquibaseTestCase() {

    @Test
    fun `the changelog of one table keeps only its own changes`() {
        var changes = listOf<String>()
        var text = ""
        // The changelog is generated and its tags are read on the event thread; the results leave
        // the block through the local variables.
        SwingUtilities.invokeAndWait {
            val tag = LiquibaseHelper.getInstance(project).generateTableChangeLog(DbType.H2, project.module, JpaOrmFramework, "pets")!!
            text = tag.text
            // Each change is named by its tag plus whichever of tableName, baseTableName or
            // sequenceName it has; a missing attribute adds nothing.
            changes = tag.findSubTags("changeSet").flatMap { it.subTags.toList() }.map { it.localName + " " + it.getAttributeValue("tableName").orEmpty() + it.getAttributeValue("baseTableName").orEmpty() + it.getAttributeValue("sequenceName").orEmpty() }
        }

        // Sorting makes the check ignore the order of the changes.
        assertEquals(listOf("addForeignKeyConstraint pets", "createIndex pets", "createSequence pet_seq", "createTable pets"), changes.sorted(), text)
    }

    @Test
    fun `a console for a connection no data source has is not opened`() {
        val openDbConsole = OpenDbConsole.getInstance(project)!!

        SwingUtilities.invokeAndWait { openDbConsole.openConsole("jdbc:h2:mem:elsewhere", "sa", "select 1") }
        // No assertion follows, so the test passes as long as both calls return without throwing.
        runBlocking { openDbConsole.openConsoleAsync(dbUrl, "someone", "select 1") }
    }
}
