/*
 * Checks that the init changelog action, with the database chosen as its source, writes the tables
 * the database already holds. The first dialog's answer clicks the radio button whose text is the
 * bundle's "db" message and presses OK. The preview is accepted once loaded, and the test then
 * finds the written "-changelog.xml" file under db/changelog.
 */
package com.intellij.liquibase.orm

import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.action.CreateInitChangeLogAction
import com.intellij.ui.components.JBRadioButton
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import kotlin.io.path.readText

class InitJobTest : LiquibaseTestCase() {

    @Test
    fun `init changelog of a database is saved with the tables it holds`() {
        sql("create table things (id bigint primary key, label varchar(20) not null)")
        answerDialogs({ dialog ->
            components<JBRadioButton>(dialog.contentPanel).first { it.text == LiquibaseResourceBundle.message("db") }.doClick()
            pressOk(dialog)
        }, ::pressOkInPreview)

        performAction(CreateInitChangeLogAction.ID)

        val changelog = Files.walk(resources().resolve("db/changelog")).filter { it.fileName.toString().endsWith("-changelog.xml") }
            .findFirst().orElseThrow()
        val text = changelog.readText()
        assertTrue(Regex("<createTable tableName=\"THINGS\">[\\s\\S]*name=\"LABEL\"[\\s\\S]*nullable=\"false\"").containsMatchIn(text), text)
    }
}
