/*
 * Writes small changelog files into the test project's resources and checks them through the
 * logical structure providers and the completion on a changeset's author. children() joins the
 * elements that every provider gives for a node, so the tree is walked one level at a time from
 * the ORM root.
 */
package com.intellij.liquibase.orm

import com.intellij.ide.structureView.logical.LogicalStructureElementsProvider
import com.intellij.jpa.jpb.model.orm.toolwindow.logical.OrmRootLogicalModel
import com.intellij.liquibase.core.structure.model.LiquibaseFileLogicalModel
import com.intellij.liquibase.orm.config.DiffGenerationConfig
import com.intellij.liquibase.orm.provider.LiquibaseProjectRoot
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiReferenceRegistry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText

/** The changelog files in the logical structure view, and the changeset authors the author completion offers. */
class StructureAndAuthorJobTest : LiquibaseTestCase() {

    private fun children(node: Any): List<Any> = LogicalStructureElementsProvider.getProviders(node).flatMap { it.getElements(node) }

    /**
     * Wraps the body in a root element carrying only the Liquibase namespace.
     */
    private fun changelog(body: String = "") =
        "<databaseChangeLog xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\">$body</databaseChangeLog>"

    @Test
    fun `the Liquibase node lists the module's top changelogs, an included one only under its includer, as its element`() {
        resources().resolve("db/changelog/2024").createDirectories()
        resources().resolve("db/changelog/2024/01-changelog.xml").writeText(changelog())
        resources().resolve("db/changelog/standalone.xml").writeText(changelog())
        val master = resources().resolve("db/changelog/db.changelog-master.xml")
        // Only 01-changelog.xml is included, so standalone.xml stays a top changelog, while
        // 01-changelog.xml must appear only under the master.
        master.writeText(master.readText().replace("</databaseChangeLog>", "<include file=\"db/changelog/2024/01-changelog.xml\"/></databaseChangeLog>"))

        val root = children(OrmRootLogicalModel(project)).single()
        assertEquals(LiquibaseProjectRoot(project), root)
        val files = children(root).map { it as LiquibaseFileLogicalModel }

        // The top files are compared as a set, so their order is not checked.
        assertEquals(setOf("db.changelog-master.xml", "standalone.xml"), files.map { it.file.name }.toSet())
        val included = files.single { it.file.name == "db.changelog-master.xml" }.elements
        assertEquals(listOf("01-changelog.xml"), included.map { it.file.name })
    }

    @Test
    fun `author completion offers the configured author, then the system user, and no blank author`() {
        val path = resources().resolve("db/changelog/authors.xml")
        path.writeText(changelog("<changeSet id=\"1\" author=\"x\"/>"))
        val psiFile = PsiManager.getInstance(project).findFile(file("src/main/resources/db/changelog/authors.xml")!!)!!
        // indexOf finds the start of author=", which is 8 characters long, so the offset lands on
        // the first character of the value.
        fun authors() = PsiReferenceRegistry.findReferencesAt(psiFile, psiFile.text.indexOf("author=\"") + 8).single()
            .let { PsiReferenceRegistry.getVariants(it) }.map { it.lookupString }
        // The system user is offered with a (generated) suffix, after any configured author.
        val generated = "${System.getProperty("user.name")} (generated)"

        DiffGenerationConfig.getInstance(project).liquibaseAuthor = "alice"
        assertEquals(listOf("alice", generated), authors())

        DiffGenerationConfig.getInstance(project).liquibaseAuthor = ""
        // With a blank configured author, only the system user is offered and the empty string is
        // not a choice.
        assertEquals(listOf(generated), authors())
    }
}
