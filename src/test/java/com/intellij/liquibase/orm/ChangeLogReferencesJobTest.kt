/*
 * Tests the references in a changelog XML file: completion variants and resolution of table,
 * column, column-list, sequence, schema and type names against the sample entity model. Each test
 * writes the changelog text into the project's resources and finds its PSI file. It then asks
 * PsiReferenceRegistry for the single reference at an offset inside an attribute value, the way
 * the editor does at a caret. Resolved targets are entity classes or fields; unknown names resolve
 * to null with a message naming them.
 */
package com.intellij.liquibase.orm

import com.intellij.psi.PsiClass
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.PsiField
import com.intellij.psi.PsiReference
import com.intellij.psi.impl.PsiReferenceRegistry
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlin.io.path.readText
import kotlin.io.path.writeText

/** Completion and resolution of names in a changelog XML file, as the editor asks at a caret. */
class ChangeLogReferencesJobTest : LiquibaseTestCase() {

    /**
     * The first tableName, columnName and type values and the empty schemaName are the ones most
     * checks reach. The dropTable entry and the columnDataType value give the unresolved cases.
     */
    private val changelog = """
        <?xml version="1.0" encoding="UTF-8"?>
        <databaseChangeLog xmlns="http://www.liquibase.org/xml/ns/dbchangelog">
          <changeSet id="1" author="me">
            <addColumn tableName="owners" schemaName="">
              <column name="phone" type="VARCHAR(20)"/>
            </addColumn>
            <dropColumn tableName="pets" columnName="birth_date"/>
            <addForeignKeyConstraint baseTableName="pets" baseColumnNames="owner_id" referencedTableName="owners"
                                     referencedColumnNames="id" constraintName="fk"/>
            <addUniqueConstraint tableName="owners" columnNames="last_name, email"/>
            <dropSequence sequenceName="pet_seq"/>
            <dropTable tableName="no_such_table"/>
            <modifyDataType tableName="visit" columnName="price" newDataType="NUMBER(12, 2)"/>
            <addNotNullConstraint tableName="visit" columnName="price" columnDataType="nosuchtype"/>
          </changeSet>
        </databaseChangeLog>
    """.trimIndent()

    private fun psiFile(): PsiFile {
        resources().resolve("db/changelog/refs.xml").writeText(changelog)
        // The changelog is written to disk before the lookup, so the PSI is built from the text
        // above, and a missing file fails at the !! at once.
        return PsiManager.getInstance(project).findFile(file("src/main/resources/db/changelog/refs.xml")!!)!!
    }

    /** The one reference at the first occurrence of [attribute]'s value (offset inside the value). */
    private fun PsiFile.referenceAt(attribute: String, from: Int = 0): PsiReference {
        // For tableName, indexOf finds the attribute followed by its opening quote; adding the
        // name's 9 characters plus 2 for the equals sign and quote lands on the first character of
        // the value.
        val offset = text.indexOf("$attribute=\"", from) + attribute.length + 2
        return PsiReferenceRegistry.findReferencesAt(this, offset).single()
    }

    /**
     * Lookup elements are reduced to their lookup strings so they can be compared with plain lists
     * and sets.
     */
    private fun PsiReference.variants() = PsiReferenceRegistry.getVariants(this).map { it.lookupString }

    @Test
    fun `table, column, column list, sequence and schema names complete and resolve to the entity model`() {
        val file = psiFile()

        val table = file.referenceAt("tableName")
        assertEquals(setOf("owners", "pets", "visit"), table.variants().toSet())
        // The first tableName value is owners, which resolves to the entity class Owner.
        assertEquals("Owner", (table.resolve() as PsiClass).name)

        val column = file.referenceAt("columnName")
        assertTrue(column.variants().containsAll(listOf("name", "birth_date", "owner_id")), column.variants().toString())
        // The first columnName value is birth_date in dropColumn; it resolves to the field
        // birthDate.
        assertEquals("birthDate", (column.resolve() as PsiField).name)

        val referencedColumns = file.referenceAt("referencedColumnNames")
        assertTrue("id" in referencedColumns.variants() && "last_name" in referencedColumns.variants(), referencedColumns.variants().toString())
        assertTrue(referencedColumns.resolve() != null)
        // Starting one character inside email reaches the second name of the comma-separated list,
        // so each name in a column list has a reference of its own.
        val secondInList = PsiReferenceRegistry.findReferencesAt(file, file.text.indexOf("email\"/>") + 1).single()
        assertEquals("email", (secondInList.resolve() as PsiField).name)

        val sequence = file.referenceAt("sequenceName")
        assertEquals(listOf("pet_seq"), sequence.variants())
        assertTrue(sequence.resolve() != null)

        // Only checks that the empty schemaName value still holds exactly one reference; single
        // throws otherwise.
        file.referenceAt("schemaName")

        // Searching from the dropTable element skips the earlier tableName values and reaches
        // no_such_table.
        val unknown = file.referenceAt("tableName", file.text.indexOf("<dropTable"))
        assertNull(unknown.resolve())
        assertTrue(PsiReferenceRegistry.getUnresolvedMessage(unknown).contains("no_such_table"))
    }

    @Test
    fun `column types complete and resolve without their parameters in the three typed attributes`() {
        val file = psiFile()

        // The first type value is VARCHAR(20); variants are upper-cased before the check, so their
        // case does not matter.
        val columnType = file.referenceAt("type")
        assertTrue(columnType.variants().map { it.uppercase() }.containsAll(listOf("VARCHAR", "BIGINT")), columnType.variants().toString())
        assertTrue(columnType.resolve() != null)
        assertTrue(file.referenceAt("newDataType").resolve() != null)
        // NUMBER(12, 2) resolves despite its parameters, while the unknown nosuchtype resolves to
        // nothing.
        assertNull(file.referenceAt("columnDataType").resolve())
    }

    @Test
    fun `a schema name of an entity schema completes and resolves to an entity of that schema`() {
        val visit = projectDir.resolve("src/main/java/com/example/petclinic/Visit.java")
        // Moves the Visit entity into the clinic schema by inserting a Table annotation after its
        // Entity annotation; the replace only matches when that annotation is followed by a line
        // break.
        visit.writeText(visit.readText().replace("@Entity\n", "@Entity\n@Table(schema = \"clinic\")\n"))
        // The changelog names the schema CLINIC in upper case, so resolving it to Visit shows that
        // schema names match ignoring case, while the variant is offered as clinic.
        resources().resolve("db/changelog/refs.xml").writeText(changelog.replace("schemaName=\"\"", "schemaName=\"CLINIC\""))
        val file = PsiManager.getInstance(project).findFile(file("src/main/resources/db/changelog/refs.xml")!!)!!

        val schema = file.referenceAt("schemaName")

        assertEquals(listOf("clinic"), schema.variants())
        assertEquals("Visit", (schema.resolve() as PsiClass).name)
    }
}
