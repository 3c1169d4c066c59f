/*
 * A plain bean of project-wide migration settings that the platform's XML binder serializes. Most
 * scalar options are written as attributes through their getters. The lists are written as
 * collections of nested DatabaseInfo and ChangesetTemplateConfig tags. The initial values below
 * are what a fresh instance holds before anything is loaded.
 */
package com.intellij.liquibase.orm.config

import com.intellij.jpa.jpb.model.config.SequenceNamingStrategyEnum
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.OptionTag
import com.intellij.util.xmlb.annotations.XCollection

class DatabaseMigrationState {

    @get:Attribute("liquibaseVersion")
    var liquibaseVersion: String? = null

    @get:Attribute("liquibaseFileType")
    var liquibaseFileType = LiquibaseFileType.XML

    @get:Attribute("lastSelectedDirectory")
    var lastSelectedDirectory: String? = null

    @get:Attribute("isCreateRollback")
    var isCreateRollback = false

    @get:Attribute("isCreateIndexForFk")
    var isCreateIndexForFk = false

    @get:Attribute("sequenceNamingStrategy")
    var sequenceNamingStrategy = SequenceNamingStrategyEnum.AUTO_DETECT

    /**
     * The annotation sits on the property rather than its getter, unlike the neighbouring options.
     * The value is nullable, with a default of 63.
     */
    @Attribute("maxIdentifierLength")
    var maxIdentifierLength: Int? = 63

    /**
     * The directory and file-name patterns hold #date(...) and #increment(...) placeholders as
     * literal text; this class does not expand them.
     */
    @get:Attribute("mainChangeLogDir")
    var mainChangeLogDir = "db/changelog/#date(\"yyyy\")/#date(\"MM\")"

    @get:Attribute("mainChangeLogName")
    var mainChangeLogName = "#date(\"dd\")-#increment(1, 1, \"00\")-changelog"

    @get:Attribute("secondaryChangeLogDir")
    var secondaryChangeLogDir = "db/changelog-secondary/#date(\"yyyy\")/#date(\"MM\")"

    @get:Attribute("secondaryChangeLogName")
    var secondaryChangeLogName = "#date(\"dd\")-#increment(1, 1, \"00\")-changelog"

    @XCollection(propertyElementName = "database-infos")
    var databaseInfos: MutableList<DatabaseInfo> = mutableListOf()

    /**
     * The default constraint name is given the prefix PK. The field is nullable, so a null stored
     * value replaces the default.
     */
    @OptionTag(tag = "pkConstraintName")
    var pkConstraintName: PkConstraintName? = PkConstraintName().apply { prefix = "PK" }

    /**
     * Carries no annotation, so the binder uses its default option form for it.
     */
    var liquibaseAuthor: String? = null

    @XCollection(propertyElementName = "liquibase-changeset-templates")
    var liquibaseChangesetTemplates: MutableList<ChangesetTemplateConfig> = mutableListOf()
}
