/*
 * Covers new changelog files from the "Liquibase Changelog..." action and from the YAML file
 * template. changelogDirView supplies an IdeView whose only directory is db/changelog, so actions
 * see that folder as the target. Each test fills the shown dialog through its Swing components,
 * runs the action, and then checks the file system, the editor and the dialogs that were shown.
 */
package com.intellij.liquibase.orm

import com.intellij.ide.IdeView
import com.intellij.ide.actions.CreateFileFromTemplateDialog
import com.intellij.jpa.jpb.model.ui.component.ProjectBrowseDirectoryField
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.orm.action.CreateChangeLogAction
import com.intellij.liquibase.orm.gui.ChangeLogCreationDialog
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.LangDataKeys
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.ui.ComboBox
import com.intellij.psi.PsiManager
import com.intellij.ui.components.JBTextField
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.JComboBox
import javax.swing.JTextField
import kotlin.io.path.exists
import kotlin.io.path.readText

/** New changelog files: the empty one of the "Liquibase Changelog..." action and the one from a file template. */
class NewChangeLogJobTest : LiquibaseTestCase() {

    private fun changelogDirView() = object : IdeView {
        // The !! fails the test if db/changelog cannot be found as a virtual file or PSI
        // directory.
        override fun getDirectories() = arrayOf(PsiManager.getInstance(project).findDirectory(file("src/main/resources/db/changelog")!!)!!)
    }

    @Test
    fun `an empty changelog of the chosen type is created in the configured directory and opened`() {
        answerDialogs({ dialog ->
            components<ComboBox<*>>(dialog.contentPanel).single().selectedItem = LiquibaseFileType.YAML
            pressOk(dialog)
        })

        performAction(CreateChangeLogAction.ID)

        val created = Files.walk(resources().resolve("db/changelog")).filter { it.fileName.toString().endsWith("-changelog.yaml") }
            .findFirst().orElseThrow()
        // The file goes into a four-digit then a two-digit subfolder of db/changelog; the pattern
        // assumes '/' separators.
        assertTrue(created.parent.toString().matches(Regex(".*/db/changelog/\\d{4}/\\d{2}")), created.toString())
        // An empty YAML changelog is the root key with an empty list.
        assertEquals("databaseChangeLog: []", created.readText().trim())
        // The new file must also be the one selected in the editor.
        assertEquals(created.toString(), FileEditorManager.getInstance(project).selectedFiles.single().path)
    }

    @Test
    fun `the project view's directory is preselected, a blank name is refused and an existing file is kept`() {
        val master = resources().resolve("db/changelog/db.changelog-master.xml")
        val masterText = master.readText()
        var directory = ""
        answerDialogs({ dialog ->
            directory = components<ProjectBrowseDirectoryField>(dialog.contentPanel).single().text
            // last() takes the last JBTextField in the panel as the name field.
            val name = components<JBTextField>(dialog.contentPanel).last()
            name.text = " "
            // A single press is used here because pressOk would keep retrying with the blank name
            // until it timed out.
            dialog.okAction.actionPerformed(null)
            assertFalse(dialog.isOK)
            // An existing file's name is then accepted; the asserts below check its text is
            // unchanged and nothing was opened.
            name.text = "db.changelog-master.xml"
            pressOk(dialog)
        })

        performAction(CreateChangeLogAction.ID, "ProjectViewPopup", mapOf(
            LangDataKeys.IDE_VIEW to changelogDirView(),
            CommonDataKeys.VIRTUAL_FILE to file("src/main/resources/db/changelog")))

        // single() shows that the creation dialog was the only dialog shown.
        assertTrue(shownDialogs.single() is ChangeLogCreationDialog)
        assertEquals(resources().resolve("db/changelog").toString(), directory)
        assertEquals(masterText, master.readText())
        assertTrue(FileEditorManager.getInstance(project).selectedFiles.isEmpty())
    }

    @Test
    fun `a changelog from the YAML template is offered and created only inside a changelog directory`() {
        answerDialogs({ dialog ->
            assertTrue(dialog is CreateFileFromTemplateDialog)
            components<JTextField>(dialog.contentPanel).first().text = "orders"
            // Picks the second entry of the template list, from which the .yaml file checked below
            // is created.
            components<JComboBox<*>>(dialog.contentPanel).single().selectedIndex = 1
            pressOk(dialog)
        })
        val resourcesView = object : IdeView {
            override fun getDirectories() = arrayOf(PsiManager.getInstance(project).findDirectory(file("src/main/resources")!!)!!)
        }

        performAction("CreateLiquibaseChangelogFromTemplate", "ProjectViewPopup", mapOf(LangDataKeys.IDE_VIEW to resourcesView))
        // With only the resources folder as directory, no dialog appears, so the template is not
        // offered there.
        assertTrue(shownDialogs.isEmpty())
        // The answer queued above is used by this second run.
        performAction("CreateLiquibaseChangelogFromTemplate", "ProjectViewPopup", mapOf(LangDataKeys.IDE_VIEW to changelogDirView()))

        val created = resources().resolve("db/changelog/orders.yaml")
        // On failure the message lists the files the directory does hold.
        assertTrue(created.exists(), Files.list(created.parent).toList().toString())
        assertTrue(created.readText().contains("databaseChangeLog"), created.readText())
    }
}
