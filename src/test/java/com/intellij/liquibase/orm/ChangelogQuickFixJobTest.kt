/*
 * Tests the quick fix offered on an include whose changelog file does not exist. The first test
 * adds an include of a missing XML changelog to the master and applies the single fix with the
 * dialogs answered. It then waits until the file exists and holds the model's owners table. The
 * second adds an include of a missing YAML changelog and expects no fix to be offered at all.
 */
package com.intellij.liquibase.orm

import com.intellij.liquibase.orm.action.quickfix.CreateDiffChangelogQuickFix
import com.intellij.liquibase.orm.provider.LiquibaseSpringContextProvider
import com.intellij.psi.PsiManager
import com.intellij.psi.impl.PsiReferenceRegistry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.io.path.readText
import kotlin.io.path.writeText

class ChangelogQuickFixJobTest : LiquibaseTestCase() {

    @Test
    fun `the quick fix on an include of a missing changelog creates it with the model's changes`() {
        val masterPath = resources().resolve("db/changelog/db.changelog-master.xml")
        masterPath.writeText(masterPath.readText().replace("</databaseChangeLog>",
            "    <include file=\"db/changelog/changes/next-changelog.xml\"/>\n</databaseChangeLog>"))
        val master = file("src/main/resources/db/changelog/db.changelog-master.xml")!!
        // The edited file must be the one the Spring context provider finds as the main changelog,
        // so the include belongs to the project's master.
        assertEquals(master, LiquibaseSpringContextProvider().findMainChangeLogFile(project))

        val psiFile = PsiManager.getInstance(project).findFile(master)!!
        val reference = PsiReferenceRegistry.findReferencesAt(psiFile, psiFile.text.indexOf("next-changelog")).single()
        val fix = PsiReferenceRegistry.getQuickFixes(reference).single()
        assertTrue(fix is CreateDiffChangelogQuickFix, fix.toString())
        // The two answers are for the dialogs the fix opens, in the order they appear: the diff
        // dialog first, then the preview.
        answerDialogs(::pressOk, ::pressOkInPreview)

        PsiReferenceRegistry.applyFix(fix, reference)
        // flushEdt lets queued UI events run; the file may still be written later, hence the wait
        // before reading it.
        flushEdt()

        val created = resources().resolve("db/changelog/changes/next-changelog.xml")
        waitUntil { created.toFile().exists() }
        assertTrue(created.readText().contains("<createTable tableName=\"owners\">"), created.readText())
    }

    @Test
    fun `an include of a missing changelog of a type no changelog writer saves offers no quick fix`() {
        val masterPath = resources().resolve("db/changelog/db.changelog-master.xml")
        masterPath.writeText(masterPath.readText().replace("</databaseChangeLog>",
            "    <include file=\"db/changelog/changes/next-changelog.yaml\"/>\n</databaseChangeLog>"))
        val psiFile = PsiManager.getInstance(project).findFile(file("src/main/resources/db/changelog/db.changelog-master.xml")!!)!!

        // The offset of next-changelog falls inside the include's file value, where the reference
        // sits.
        val reference = PsiReferenceRegistry.findReferencesAt(psiFile, psiFile.text.indexOf("next-changelog")).single()

        assertEquals(emptyList<Any>(), PsiReferenceRegistry.getQuickFixes(reference))
    }
}
