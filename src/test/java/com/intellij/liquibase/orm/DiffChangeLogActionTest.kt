package com.intellij.liquibase.orm

import com.intellij.liquibase.orm.action.CreateDiffChangeLogAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.JRadioButton
import kotlin.io.path.readText

class DiffChangeLogActionTest : LiquibaseTestCase() {

    @Test
    fun `diff of the model against an empty database is saved to a changelog included in the master`() {
        answerDialogs(::pressOk, ::pressOkInPreview)

        performAction(CreateDiffChangeLogAction.ID)

        val changelog = Files.walk(resources().resolve("db/changelog")).filter { it.fileName.toString().endsWith("-changelog.xml") }
            .findFirst().orElseThrow()
        val text = changelog.readText()
        assertTrue(text.contains("<createTable tableName=\"owners\">"), text)
        assertTrue(text.contains("<createSequence incrementBy=\"1\" sequenceName=\"pet_seq\""), text)
        assertTrue(text.contains("<addForeignKeyConstraint"), text)
        val master = resources().resolve("db/changelog/db.changelog-master.xml").readText()
        assertTrue(master.contains(changelog.fileName.toString()), master)
    }

    @Test
    fun `diff against the data source is offered and saved to its database console as SQL`() {
        answerDialogs(::pressOk, { dialog ->
            waitUntil { components<JRadioButton>(dialog.contentPanel).any { it.text == "Database Console" } }
            components<JRadioButton>(dialog.contentPanel).first { it.text == "Database Console" }.takeIf { it.isVisible }?.doClick()
            pressOkInPreview(dialog)
        })

        performAction(CreateDiffChangeLogAction.ID)

        val console = FileEditorManager.getInstance(project).selectedFiles.single()
        val text = FileDocumentManager.getInstance().getDocument(console)!!.text
        assertTrue(text.contains("CREATE TABLE owners", ignoreCase = true), text)
    }
}
