/*
 * Holds the settings of one changeset template, which the platform's XML binder reads and writes
 * as attributes of a liquibase-changeset-templates tag. An instance can be built empty, from a
 * name, or as a field-by-field copy of another. equals and hashCode compare all four fields, so a
 * copy compares equal to its source.
 */
package com.intellij.liquibase.orm.config

import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag

@Tag("liquibase-changeset-templates")
class ChangesetTemplateConfig {
    /**
     * The name is stored under the XML attribute objectQuotingStrategy, so renaming this attribute
     * changes how saved settings are read.
     */
    @Attribute("objectQuotingStrategy")
    var name: String = ""

    /**
     * Nullable, so null means unset and is distinct from false; equals and hashCode treat null as
     * its own value.
     */
    @Attribute("failOnError")
    var failOnError: Boolean? = null

    @Attribute("runOnChange")
    var runOnChange: Boolean? = null

    @Attribute("createPrecondition")
    var createPrecondition: Boolean = false

    /**
     * The XML deserializer needs a no-argument constructor to create the instance before it fills
     * in the fields.
     */
    constructor()

    constructor(name: String) {
        this.name = name
    }

    constructor(other: ChangesetTemplateConfig) {
        copyFrom(other)
    }

    /**
     * Overwrites all four fields. A new field must be added here and in equals and hashCode, or
     * copies will differ from their source.
     */
    fun copyFrom(other: ChangesetTemplateConfig) {
        this.name = other.name
        this.failOnError = other.failOnError
        this.runOnChange = other.runOnChange
        this.createPrecondition = other.createPrecondition
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ChangesetTemplateConfig

        if (name != other.name) return false
        if (failOnError != other.failOnError) return false
        if (runOnChange != other.runOnChange) return false
        if (createPrecondition != other.createPrecondition) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + (failOnError?.hashCode() ?: 0)
        result = 31 * result + (runOnChange?.hashCode() ?: 0)
        result = 31 * result + createPrecondition.hashCode()
        return result
    }
}
