package com.intellij.liquibase.orm

import liquibase.structure.core.DataType

/**
 * The column type of an ORM attribute, as Liquibase sees it for the DBMS of a generation context.
 */
interface JavaType {
    val id: String

    fun toLiquibaseDataType(context: LiquibaseGenerationContext): DataType

    /**
     * Whether a column of the given database type must change to hold this type.
     */
    fun isTypeChanged(liquibaseType: DataType, context: LiquibaseGenerationContext): Boolean

    fun isValid(context: LiquibaseGenerationContext): Boolean

    fun isConvertibleType(liquibaseTypeName: String, context: LiquibaseGenerationContext): Boolean

    fun render(context: LiquibaseGenerationContext): String = toLiquibaseDataType(context).toString()
}
