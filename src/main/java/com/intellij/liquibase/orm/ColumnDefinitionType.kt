/*
 * Parses a raw SQL column definition into a type, a default value and a not-null flag. It then
 * decides whether a Liquibase data type differs from that type, using the mapping settings of the
 * context's main database type.
 */
package com.intellij.liquibase.orm

import com.intellij.liquibase.orm.ddl.DbMappingSettings
import liquibase.structure.core.DataType

class ColumnDefinitionType(val columnDefinition: String) : JavaType {
    override val id: String = "columnDefinitionType.$columnDefinition"

    val type: String
    val defaultValue: String?
    val isNotNull: Boolean

    init {
        // Every " not null", in any case, is removed; isNotNull is true only when something was
        // removed.
        var processedDefinition = columnDefinition.replace(" not null", ignoreCase = true, newValue = "")
        isNotNull = processedDefinition != columnDefinition
        // Everything after the first DEFAULT, in any case, becomes the default value. For example,
        // "varchar(255) default 'x' not null" gives type "varchar(255)", default "'x'" and
        // isNotNull true.
        val defaultValueIdx = processedDefinition.indexOf(DEFAULT_VALUE, ignoreCase = true)
        if (defaultValueIdx != -1) {
            defaultValue = processedDefinition.substring(defaultValueIdx + DEFAULT_VALUE.length, processedDefinition.length).trim()
            processedDefinition = processedDefinition.substring(0, defaultValueIdx)
        } else {
            defaultValue = null
        }
        type = processedDefinition.trim()
    }

    override fun toLiquibaseDataType(context: LiquibaseGenerationContext): DataType = DataType(type)
    /**
     * Returns false as soon as any check below finds the types match, true otherwise.
     */
    override fun isTypeChanged(liquibaseType: DataType, context: LiquibaseGenerationContext): Boolean {
        val mappingSettings = context.getMappingSettings(context.mainDbType)
        var liquibaseTypeValue = liquibaseType.toString()
        // Compares bare names when the definition has no parameters but the Liquibase type does.
        if (!type.contains("(") && liquibaseTypeValue.contains("(")) {
            liquibaseTypeValue = liquibaseType.typeName
        }
        if (liquibaseTypeValue.contains("(") && liquibaseType.columnSizeUnit != null) {
            val columnSizeUnitTemplate = " ${liquibaseType.columnSizeUnit}"
            if (!type.contains(columnSizeUnitTemplate, ignoreCase = true)) {
                liquibaseTypeValue = liquibaseTypeValue.replace(columnSizeUnitTemplate, "", ignoreCase = true)
            }
        }
        // Parameters are cut out, so "numeric(10,2) unsigned" becomes "numeric unsigned".
        val typeWithoutParams = if (type.contains("(")) type.substringBefore("(") + type.substringAfter(")") else type
        if (mappingSettings.isConvertibleType(typeWithoutParams, liquibaseTypeValue)) return false
        // With parameters, a convertible name plus an equal size also counts as a match:
        // "varchar(255)" against a VARCHAR of size 255 gives false.
        if (typeWithoutParams != type) {
            val typeName = liquibaseType.typeName
            if (mappingSettings.isConvertibleType(typeName, typeWithoutParams)) {
                val length = type.substringAfter("(").substringBefore(")")
                val columnSize = liquibaseType.columnSize
                if (length == columnSize?.toString()) return false
            }
        }
        // Retries with each SQL synonym of the Liquibase type name, keeping its parameter suffix.
        if (liquibaseTypeValue.contains("(") && type.contains(")")) {
            for (typeSynonym in mappingSettings.getSqlTypeSynonyms(liquibaseType.typeName)) {
                val newLiquibaseTypeValue = typeSynonym + "(" + liquibaseTypeValue.substringAfter('(')
                if (mappingSettings.isConvertibleType(type, newLiquibaseTypeValue)) {
                    return false
                }
            }
            return true
        }
        return true
    }

    override fun isValid(context: LiquibaseGenerationContext): Boolean = true

    override fun isConvertibleType(liquibaseTypeName: String, context: LiquibaseGenerationContext): Boolean {
        return false
    }

    companion object {
        const val DEFAULT_VALUE: String = "DEFAULT"
    }
}
