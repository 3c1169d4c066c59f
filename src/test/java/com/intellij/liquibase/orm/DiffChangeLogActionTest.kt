/*
 * Runs the create-diff-changelog action against the sample model and checks where its output goes.
 * The checks cover a new changelog included in the master, a database console, a snapshot target
 * remembered across runs, the author of the change sets, and an include that is not added twice.
 * Each action test first queues answers for the dialogs the action opens, in the order they
 * appear, and then performs the action by its ID.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.action.CreateDiffChangeLogAction
import com.intellij.liquibase.orm.config.DiffGenerationConfig
import com.intellij.liquibase.orm.extension.ChangeLogWriterEP
import com.intellij.liquibase.orm.gui.ChangeLogPreviewDialog
import com.intellij.liquibase.orm.gui.IncludeInfo
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.psi.PsiManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.JRadioButton
import javax.swing.SwingUtilities
import kotlin.io.path.readText
import kotlin.io.path.writeText

class DiffChangeLogActionTest : LiquibaseTestCase() {

    @Test
    fun `diff of the model against an empty database is saved to a changelog included in the master`() {
        // Both dialogs are accepted as they open, and the output is then expected in a file under
        // db/changelog whose name ends in -changelog.xml.
        answerDialogs(::pressOk, ::pressOkInPreview)

        performAction(CreateDiffChangeLogAction.ID)

        // The changelog's file name is not fixed, so the first file whose name ends in
        // -changelog.xml is taken.
        val changelog = Files.walk(resources().resolve("db/changelog")).filter { it.fileName.toString().endsWith("-changelog.xml") }
            .findFirst().orElseThrow()
        val text = changelog.readText()
        assertTrue(text.contains("<createTable tableName=\"owners\">"), text)
        assertTrue(text.contains("<createSequence incrementBy=\"1\" sequenceName=\"pet_seq\""), text)
        assertTrue(text.contains("<addForeignKeyConstraint"), text)
        val master = resources().resolve("db/changelog/db.changelog-master.xml").readText()
        // The master must mention the new file's name, which shows that the include was added.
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

        // The console is the single selected editor after the action, and its document holds the
        // generated SQL.
        val console = FileEditorManager.getInstance(project).selectedFiles.single()
        val text = FileDocumentManager.getInstance().getDocument(console)!!.text
        assertTrue(text.contains("CREATE TABLE owners", ignoreCase = true), text)
    }

    @Test
    fun `the snapshot target chosen for a diff is chosen again when the dialog reopens`() {
        val snapshot = projectDir.resolve("db.json").toString()
        // A snapshot of the test database is written first, so there is a real file to choose as
        // the diff target.
        SwingUtilities.invokeAndWait { LiquibaseCommandManager.getInstance(project).generateSnapshot(snapshot, DbProperties.create(dbUrl, "sa", "")) }
        var reopened = listOf<String>()
        answerDialogs({ dialog ->
            components<JRadioButton>(dialog.contentPanel).single { it.text == LiquibaseResourceBundle.message("snapshot") }.doClick()
            components<TextFieldWithBrowseButton>(dialog.contentPanel).last().text = snapshot
            pressOk(dialog)
        }, { it.doCancelAction() }, { dialog -> reopened = components<TextFieldWithBrowseButton>(dialog.contentPanel).filter { it.isShowing || it.isVisible }.map { it.text } })

        performAction(CreateDiffChangeLogAction.ID)
        performAction(CreateDiffChangeLogAction.ID)

        assertTrue(snapshot in reopened, reopened.toString())
    }

    @Test
    fun `changesets generated and added in the preview carry the settings author, the default when it is blank`() {
        // Any non-blank author set here is the one used by change sets that the preview's builder
        // makes.
        DiffGenerationConfig.getInstance(project).liquibaseAuthor = "alice"
        val added = mutableListOf<String>()
        answerDialogs(::pressOk, { dialog ->
            pressOkInPreview(dialog)
            val builder = (dialog as ChangeLogPreviewDialog).tree.builder
            added.add(builder.newChangeSetModel().author)
            // Blanking the author makes the builder fall back to the user name followed by
            // (generated), as the assertion below expects.
            DiffGenerationConfig.getInstance(project).liquibaseAuthor = " "
            added.add(builder.newChangeSetModel().author)
        })

        performAction(CreateDiffChangeLogAction.ID)

        assertEquals(listOf("alice", "${System.getProperty("user.name")} (generated)"), added)
        val text = Files.walk(resources().resolve("db/changelog")).filter { it.fileName.toString().endsWith("-changelog.xml") }
            .findFirst().orElseThrow().readText()
        // Only the author set before the preview was accepted appears in the saved file, since the
        // blank one was set afterwards.
        assertEquals(setOf("alice"), Regex("author=\"([^\"]*)\"").findAll(text).map { it.groupValues[1] }.toSet(), text)
    }

    @Test
    fun `an include of a changelog the master already includes is not added again`() {
        // A formatted SQL changelog is created and included in the master by hand before the
        // writer is asked to include it again.
        resources().resolve("db/changelog/changes.sql").writeText("-- liquibase formatted sql\n")
        val masterPath = resources().resolve("db/changelog/db.changelog-master.xml")
        masterPath.writeText(masterPath.readText().replace("</databaseChangeLog>", "<include file=\"db/changelog/changes.sql\"/></databaseChangeLog>"))
        val master = PsiManager.getInstance(project).findFile(file("src/main/resources/db/changelog/db.changelog-master.xml")!!)!!
        val sql = PsiManager.getInstance(project).findFile(file("src/main/resources/db/changelog/changes.sql")!!)!!

        WriteCommandAction.runWriteCommandAction(project, Runnable {
            // This runs inside a write command because the include is written into the master's
            // PSI.
            ChangeLogWriterEP.getInstance(project, "xml").addIncludeChangeLog(IncludeInfo(master, sql, null, false), mutableMapOf())
        })

        // Exactly one mention of changes.sql means the second include was skipped.
        assertEquals(1, Regex("changes\\.sql").findAll(master.text).count(), master.text)
    }
}
