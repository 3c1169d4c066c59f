/*
 * Drives each settings page as a user would. It finds Swing components in the page's panel by type
 * and position, types into them or clicks toolbar buttons, and calls apply(). It then checks both
 * the stored project state and the changelog or diff generated next. Every toolbar click happens
 * between addNotify and removeNotify on that toolbar.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.config.HibernateEnversConfig
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.service.EnversService
import com.intellij.jpa.jpb.model.ui.component.EditableTable
import com.intellij.jpa.jpb.model.ui.component.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.orm.action.CreateDiffChangeLogAction
import com.intellij.liquibase.orm.config.DatabaseInfo
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.liquibase.orm.config.DiffGenerationConfig
import com.intellij.liquibase.orm.config.LiquibaseChange
import com.intellij.liquibase.orm.config.LiquibaseChangesConfig
import com.intellij.liquibase.orm.config.MappingType
import com.intellij.liquibase.orm.gui.settings.db.DatabaseVersioningConfigurable
import com.intellij.liquibase.orm.gui.settings.db.DbTypeSelectionPanel
import com.intellij.liquibase.orm.gui.settings.db.DiffChangesConfigurable
import com.intellij.liquibase.orm.gui.settings.db.HibernateEnversConfigurable
import com.intellij.liquibase.orm.gui.settings.db.LiquibaseConfigurable
import com.intellij.liquibase.orm.gui.settings.db.TypeMappingsConfigurable
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.SearchableConfigurable
import com.intellij.ui.EditorComboBox
import com.intellij.ui.components.JBCheckBox
import com.intellij.ui.components.JBTextField
import com.intellij.ui.table.JBTable
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.JButton
import javax.swing.JComboBox
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JToolBar
import kotlin.io.path.readText

/** The settings pages under "Database Versioning": each edits the state the generation reads. */
class SettingsPagesJobTest : LiquibaseTestCase() {

    /** A page as the settings window builds it: the child of the versioning page with this id, shown and reset. */
    private fun page(id: String): Pair<Configurable, JComponent> {
        // A fresh versioning page is created on each call, and its first child with the given id
        // is used; the cast fails if a child is not a SearchableConfigurable.
        val configurable = DatabaseVersioningConfigurable(project).configurables.first { (it as SearchableConfigurable).id == id }
        val component = configurable.createComponent()!!
        // reset() comes after createComponent(), so the fields hold the stored state before a test
        // edits them.
        configurable.reset()
        return configurable to component
    }

    private fun generateDiffChangelog(): String {
        // Both answers are registered before the action runs: one accepts the diff dialog, the
        // other the preview that follows it.
        answerDialogs(::pressOk, ::pressOkInPreview)
        performAction(CreateDiffChangeLogAction.ID)
        // Finds the new changelog by its name suffix under db/changelog; the master file ends in
        // -master.xml and so is not matched, and orElseThrow fails the test if nothing was
        // written.
        return Files.walk(resources().resolve("db/changelog")).filter { it.fileName.toString().endsWith("-changelog.xml") }
            .findFirst().orElseThrow().readText()
    }

    @Test
    fun `Liquibase page saves author, file type and directory template, and the next changelog directory follows it`() {
        val (configurable, component) = page(LiquibaseConfigurable.ID)
        val textFields = components<JBTextField>(component)
        // The author and directory fields are taken by their position in the panel; the first text
        // field is left untouched.
        textFields[1].text = "alice"
        // The spaces around the value check that apply() trims it, since the state must hold
        // db/migrations.
        textFields[2].text = " db/migrations "
        // The file type combo is found by the class of its selected item, not by its position.
        components<JComboBox<*>>(component).first { it.selectedItem is LiquibaseFileType }.selectedItem = LiquibaseFileType.SQL
        assertTrue(configurable.isModified)

        configurable.apply()

        val state = DatabaseMigrationConfig.getInstance(project).state
        assertEquals(LiquibaseFileType.SQL, state.liquibaseFileType)
        assertEquals("db/migrations", state.mainChangeLogDir)
        assertEquals("alice", DiffGenerationConfig.getInstance(project).liquibaseAuthor)
        assertFalse(configurable.isModified)
        // The next changelog directory resolves to the saved template under the resources root.
        assertEquals(resources().resolve("db/migrations").toString(), LiquibaseHelper.getInstance(project).generateChangeLogDir(project.module))
    }

    @Test
    fun `a type mapping added on the Type mappings page is saved for its DBMS and used by the next diff`() {
        val (configurable, component) = page(TypeMappingsConfigurable.ID)
        val list = components<JList<*>>(component).first()
        // H2 is selected by its dbmsId instead of by its position in the list.
        list.selectedIndex = (0 until list.model.size).first { (list.model.getElementAt(it) as DatabaseInfo).dbmsId == DbType.H2.id }
        answerDialogs({ dialog ->
            components<EditorComboBox>(dialog.contentPanel).single().text = "java.lang.String"
            components<TextFieldWithAutoCompletionWithPopupButton>(dialog.contentPanel).single().text = "CLOB"
            // Among the combos, the one whose first item is a SqlTypeParameter is the parameter
            // chooser; NOTHING is chosen so the column type stays plain CLOB, as the diff check
            // below expects.
            components<JComboBox<*>>(dialog.contentPanel).first { it.getItemAt(0) is MappingType.SqlTypeParameter }.selectedItem =
                MappingType.SqlTypeParameter.NOTHING
            pressOk(dialog)
        })
        val toolbar = components<JToolBar>(component).last()
        toolbar.addNotify()
        // Add opens the mapping dialog that the answer above fills in and accepts.
        components<JButton>(toolbar).first { it.text == "Add" }.doClick()
        toolbar.removeNotify()

        configurable.apply()

        val h2 = DatabaseMigrationConfig.getInstance(project).state.databaseInfos.single { it.dbmsId == DbType.H2.id }
        assertEquals(listOf("java.lang.String" to "CLOB"), h2.mappingTypes.map { it.javaClass to it.sqlType })
        // A String column comes out as CLOB only if the diff reads the H2 mapping saved by
        // apply().
        assertTrue(generateDiffChangelog().contains("<column name=\"last_name\" type=\"CLOB\""))
    }

    @Test
    fun `a type mapping edited on the Type mappings page takes only a Java type, is a change of the page, and the saved one stays until it is applied`() {
        val h2 = DatabaseInfo().apply {
            dbmsId = DbType.H2.id
            mappingTypes = mutableListOf(MappingType().apply { javaClass = "java.lang.String"; sqlType = "CLOB"; sqlTypeParameter = MappingType.SqlTypeParameter.NOTHING })
        }
        // The state is replaced before page(), so reset() loads this single H2 mapping into the
        // page.
        DatabaseMigrationConfig.getInstance(project).state.databaseInfos = mutableListOf(h2)
        val (configurable, component) = page(TypeMappingsConfigurable.ID)
        val list = components<JList<*>>(component).first()
        list.selectedIndex = (0 until list.model.size).first { (list.model.getElementAt(it) as DatabaseInfo).dbmsId == DbType.H2.id }
        // Selecting the only row gives Edit a mapping to act on.
        components<JBTable>(component).single().setRowSelectionInterval(0, 0)
        var notATypeTaken = true
        answerDialogs({ dialog ->
            val javaType = components<EditorComboBox>(dialog.contentPanel).single()
            javaType.text = "not a type"
            // OK is run directly, so the dialog's own validation decides; isOK then records
            // whether the dialog accepted an invalid class name.
            dialog.okAction.actionPerformed(null)
            notATypeTaken = dialog.isOK
            // After the refused attempt, the same dialog gets a valid class and a new SQL type and
            // is accepted.
            javaType.text = "java.lang.String"
            components<TextFieldWithAutoCompletionWithPopupButton>(dialog.contentPanel).single().text = "TEXT"
            pressOk(dialog)
        })
        val toolbar = components<JToolBar>(component).last()
        toolbar.addNotify()
        components<JButton>(toolbar).first { it.text == "Edit" }.doClick()
        toolbar.removeNotify()

        assertFalse(notATypeTaken)
        assertTrue(configurable.isModified)
        // The stored mapping is still CLOB because apply() is never called; until then the edit
        // lives only in the page, which is why isModified is true.
        assertEquals("CLOB", h2.mappingTypes.single().sqlType)
    }

    @Test
    fun `every main database type gets its checkbox when the types do not fill the last column`() {
        // A columnComponentCount of 3 is meant to leave the last column partly filled; the check
        // is only that the checkbox count equals the number of unique main types.
        assertEquals(DbType.uniqueMainTypes.size, components<JBCheckBox>(DbTypeSelectionPanel(columnComponentCount = 3)).size)
    }

    @Test
    fun `a change kind set to Ignore and an excluded change on the Diff changes page are saved and left out of the next diff`() {
        val (configurable, component) = page(DiffChangesConfigurable.ID)
        var location: JComboBox<*>? = null
        // The test polls until a combo holding a Location appears instead of reading the combos
        // right away.
        waitUntil {
            location = components<JComboBox<*>>(component).firstOrNull { it.selectedItem is LiquibaseChange.Location }
            location != null
        }
        // The first such combo is set to IGNORE, and the check below reads it back as the
        // createTable setting.
        location!!.selectedItem = LiquibaseChange.Location.IGNORE
        val toolbar = components<JToolBar>(component).last()
        toolbar.addNotify()
        components<JButton>(toolbar).first { it.text == "Add" }.doClick()
        toolbar.removeNotify()
        val excludes = components<EditableTable<*>>(component).single()
        // Any open cell edit is stopped first, since a Swing cell editor can write its own value
        // over setValueAt when it ends.
        excludes.cellEditor?.stopCellEditing()
        // Column 0 holds the change tag and column 1 the object name, read back below as tagName
        // and idName.
        excludes.setValueAt("createIndex", 0, 0)
        excludes.setValueAt("idx_pets_name", 0, 1)

        configurable.apply()

        val config = LiquibaseChangesConfig.getInstance(project)
        assertEquals(LiquibaseChange.Location.IGNORE, config.findChangeByTagName("createTable")!!.location)
        assertEquals(listOf("createIndex" to "idx_pets_name"), config.excludeChanges.map { it.tagName to it.idName })
        val changelog = generateDiffChangelog()
        assertFalse(changelog.contains("<createTable"), changelog)
        assertFalse(changelog.contains("idx_pets_name"), changelog)
        // A foreign key must still be present, so an empty changelog cannot pass the two absence
        // checks.
        assertTrue(changelog.contains("<addForeignKeyConstraint"), changelog)
    }

    @Test
    fun `Hibernate Envers page saves its own values once Spring properties are off, a cleared field meaning the default, and the next diff uses them`() {
        val owner = projectDir.resolve("src/main/java/com/example/petclinic/Owner.java")
        // Owner is marked @Audited so the model has an audited entity whose audit table the diff
        // must create.
        Files.writeString(owner, Files.readString(owner).replace("@Entity", "@org.hibernate.envers.Audited\n@Entity"))
        val (configurable, component) = page(HibernateEnversConfigurable.ID)
        // The first checkbox is turned off so the page's own prefix and suffix apply instead of
        // Spring properties.
        components<JBCheckBox>(component).first().isSelected = false
        val textFields = components<JBTextField>(component)
        textFields[0].text = "AUD_"
        // The cleared suffix is stored as null, and the service then falls back to _AUD, as the
        // checks below show.
        textFields[1].text = ""

        configurable.apply()

        val state = HibernateEnversConfig.getInstance(project).state
        assertFalse(state.useSpringProperties)
        assertEquals("AUD_", state.auditTablePrefix)
        assertNull(state.auditTableSuffix)
        val actual = EnversService.getInstance(project).getActualEnversProperties()
        assertEquals("AUD_" to "_AUD", actual.auditTablePrefix to actual.auditTableSuffix)
        // Prefix AUD_ plus owners plus suffix _AUD, in lower case, gives aud_owners_aud.
        assertTrue(modelDiff()!!.text.contains("<createTable tableName=\"aud_owners_aud\">"))

        // The same fields are applied again with suffix _H, and the old table name must be gone
        // from the diff, not kept beside the new one.
        textFields[1].text = "_H"
        configurable.apply()

        val text = modelDiff()!!.text
        assertTrue(text.contains("<createTable tableName=\"aud_owners_h\">") && !text.contains("aud_owners_aud"), text)
    }

    @Test
    fun `Database versioning page saves identifier length, FK indexes and PK prefix, and the next diff names by them`() {
        val configurable = DatabaseVersioningConfigurable(project)
        val component = configurable.createComponent()
        // Destructuring takes the first two text fields as the length and the PK prefix, in panel
        // order.
        val (maxLength, pkPrefix) = components<JBTextField>(component)
        maxLength.text = "16"
        pkPrefix.text = "PKX"
        components<JBCheckBox>(component).single().isSelected = true
        assertTrue(configurable.isModified)

        configurable.apply()

        val state = DatabaseMigrationConfig.getInstance(project).state
        assertEquals(16, state.maxIdentifierLength)
        assertTrue(state.isCreateIndexForFk)
        assertEquals("PKX", state.pkConstraintName!!.prefix)
        val changelog = generateDiffChangelog()
        // The primary key name is the prefix, an underscore and the upper-case table name:
        // PKX_OWNERS.
        assertTrue(changelog.contains("primaryKeyName=\"PKX_OWNERS\""), changelog)
        assertTrue(changelog.contains("<createIndex indexName=\"IDX_VISIT_ON_PET\" tableName=\"visit\">"), changelog)
        // Every primary key, constraint and index name is collected to check that none exceeds 16
        // characters.
        val names = Regex("(?:primaryKeyName|constraintName|indexName)=\"([^\"]+)\"").findAll(changelog).map { it.groupValues[1] }.toList()
        assertTrue(names.all { it.length <= 16 }, names.toString())
    }

    @Test
    fun `Database versioning page refuses a non-numeric length and clears limit and prefix when blank`() {
        val configurable = DatabaseVersioningConfigurable(project)
        val (maxLength, pkPrefix) = components<JBTextField>(configurable.createComponent())
        maxLength.text = "abc"
        // The non-numeric length makes apply() throw and leaves the stored limit at its earlier
        // value of 63.
        assertThrows(ConfigurationException::class.java) { configurable.apply() }
        assertEquals(63, DatabaseMigrationConfig.getInstance(project).state.maxIdentifierLength)

        // A blank length and an empty prefix are stored as null, after which the page matches the
        // state and isModified is false.
        maxLength.text = " "
        pkPrefix.text = ""
        configurable.apply()

        assertNull(DatabaseMigrationConfig.getInstance(project).state.maxIdentifierLength)
        assertNull(DatabaseMigrationConfig.getInstance(project).state.pkConstraintName)
        assertFalse(configurable.isModified)
    }
}
