/*
 * Checks that the editor-popup generate actions write their changes into the changelog open in the
 * editor, not into a new file. Each test picks a changelog under the example project's resources
 * and calls generateInto. That helper opens the file, queues a plain OK and a loaded-preview OK,
 * runs the action with the editor in its data context, then saves all documents and reads the file
 * from disk. The assertions check the added content and that existing headers and changesets
 * appear once.
 */
package com.intellij.liquibase.orm

import com.intellij.liquibase.orm.action.CreateLiquibaseDiffAction
import com.intellij.liquibase.orm.action.CreateLiquibaseInitAction
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText

class GenerateIntoChangelogJobTest : LiquibaseTestCase() {

    /** Opens the changelog in the editor and runs the editor's Generate action on it. */
    private fun generateInto(changelog: Path, actionId: String = CreateLiquibaseDiffAction.ID): String {
        // Paths are made relative to projectDir because file resolves its argument against it; the
        // !! fails the test if no such file is found.
        val editorFile = file(projectDir.relativize(changelog).toString())!!
        FileEditorManager.getInstance(project).openFile(editorFile, true)
        val editor = FileEditorManager.getInstance(project).selectedTextEditor!!
        answerDialogs(::pressOk, ::pressOkInPreview)

        performAction(actionId, "EditorPopup", mapOf(CommonDataKeys.EDITOR to editor))

        // Both the first dialog and the preview must have been shown. flushEdt then lets pending
        // EDT work finish, and saveAllDocuments writes the editor's text to disk, without which
        // readText would see the old content.
        waitUntil { shownDialogs.size >= 2 }
        flushEdt()
        FileDocumentManager.getInstance().saveAllDocuments()
        return changelog.readText()
    }

    @Test
    fun `generate diff appends the model's changes to the changelog open in the editor`() {
        val master = resources().resolve("db/changelog/db.changelog-master.xml")

        val text = generateInto(master)

        assertTrue(text.contains("<createTable tableName=\"owners\">"), text)
        // A single root element shows the changes went inside the existing changelog, not into a
        // second document appended after it.
        assertEquals(1, Regex("<databaseChangeLog").findAll(text).count(), text)
    }

    @Test
    fun `generate init appends the database's tables to the changelog open in the editor`() {
        // Unquoted names are stored upper-case by H2, which is why the assertion below expects
        // VISIT_NOTE and NOTE.
        sql("create table visit_note (id int, note varchar(40) not null)")
        val master = resources().resolve("db/changelog/db.changelog-master.xml")

        val text = generateInto(master, CreateLiquibaseInitAction.ID)

        assertTrue(Regex("<createTable tableName=\"VISIT_NOTE\">[\\s\\S]*name=\"NOTE\"").containsMatchIn(text), text)
    }

    @Test
    fun `a diff appended to a formatted SQL changelog keeps its changesets once and adds the new ones`() {
        val changelog = resources().resolve("db/changelog/changes.sql")
        changelog.writeText("-- liquibase formatted sql\n\n-- changeset old:1\nCREATE TABLE legacy (id INT);\n")

        val text = generateInto(changelog)

        assertEquals(1, Regex("-- liquibase formatted sql").findAll(text).count(), text)
        assertEquals(1, Regex("-- changeset old:1").findAll(text).count(), text)
        // The legacy changeset coming before the owners table shows new changesets are appended
        // after the existing ones.
        assertTrue(text.indexOf("CREATE TABLE legacy") < text.indexOf("CREATE TABLE owners"), text)
    }
}
