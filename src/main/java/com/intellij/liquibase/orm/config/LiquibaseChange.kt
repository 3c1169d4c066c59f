/*
 * Describes one kind of schema change as an XML-serializable bean: its category, name, risk level,
 * target changelog location, and optional context and labels. Equality and hashing cover all six
 * properties, so two entries differ if any one of them differs. The nested enums supply
 * resource-bundle keys for location labels and category titles, plus an icon and a color for each
 * danger level.
 */
package com.intellij.liquibase.orm.config

import com.intellij.icons.AllIcons
import com.intellij.jpa.jpb.model.core.pg.PgKeepClassMembers
import com.intellij.jpa.jpb.model.ui.util.HColor
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.util.xmlb.annotations.Attribute
import com.intellij.util.xmlb.annotations.Tag
import java.awt.Color
import java.util.Objects
import javax.swing.Icon

/**
 * The danger level is written under the attribute name state, not dangerLevel.
 */
@Tag("liquibase-change")
class LiquibaseChange(
    @get:Attribute("category")  var category: Category = Category.COLUMN,
    @get:Attribute("name") var name: String = "",
    @get:Attribute("state") var dangerLevel: DangerLevel = DangerLevel.SAFE
) : PgKeepClassMembers {

    /**
     * Location is not a constructor parameter, so it stays MAIN_CHANGE_LOG until it is set after
     * construction.
     */
    @get:Attribute("location")
    var location : Location = Location.MAIN_CHANGE_LOG

    @get:Attribute("context")
    var context: String? = null

    @get:Attribute("labels")
    var labels: String? = null

    override fun toString(): String {
        return name
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LiquibaseChange

        if (category != other.category) return false
        if (name != other.name) return false
        if (dangerLevel != other.dangerLevel ) return false
        if (location != other.location ) return false
        if (context != other.context) return false
        if (labels != other.labels) return false

        return true
    }

    /**
     * Combines the same six fields as equals with the multiply-by-31 scheme, where a null context
     * or null labels contribute 0, so equal objects hash equally.
     */
    override fun hashCode(): Int {
        var result = category.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + dangerLevel.hashCode()
        result = 31 * result + location.hashCode()
        result = 31 * result + (context?.hashCode() ?: 0)
        result = 31 * result + (labels?.hashCode() ?: 0)
        return result
    }

    enum class Location(val labelKey: String) {
        MAIN_CHANGE_LOG("liquibase.change.location.primary"),
        SECONDARY_CHANGE_LOG("liquibase.change.location.secondary"),
        IGNORE("liquibase.change.location.ignore"),
        HIDE("liquibase.change.location.hide")
    }

    /**
     * Each level fails at enum initialization if its platform icon or color is null.
     */
    enum class DangerLevel(val icon: Icon, val color: Color) {
        SAFE(Objects.requireNonNull(AllIcons.General.InspectionsOK, "InspectionsOK must not be null"),
            Objects.requireNonNull<Color>(HColor.GREEN, "GREEN must not be null")),
        CAUTION(Objects.requireNonNull(AllIcons.General.Warning, "Warning must not be null"),
            Objects.requireNonNull<Color>(HColor.YELLOW, "YELLOW must not be null")),
        DANGER(Objects.requireNonNull(AllIcons.General.Error, "Error must not be null"),
            Objects.requireNonNull<Color>(HColor.RED, "RED must not be null"))
    }

    enum class Category(val titleKey: String) {
        COLUMN("liquibase.change.category.column"),
        COMMENT("liquibase.change.category.comment"),
        FOREIGN_KEY("liquibase.change.category.foreignKey"),
        INDEX("liquibase.change.category.index"),
        PRIMARY_KEY("liquibase.change.category.primaryKey"),
        SEQUENCE("liquibase.change.category.sequence"),
        TABLE("liquibase.change.category.table"),
        UNIQUE_CONSTRAINT("liquibase.change.category.uniqueConstraint");

        /**
         * Categories display as the localized title looked up by titleKey, not as their constant
         * name.
         */
        override fun toString(): String =
            LiquibaseResourceBundle.message(titleKey)
    }
}
