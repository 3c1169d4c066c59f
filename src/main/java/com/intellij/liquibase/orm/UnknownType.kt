/*
 * Models a Java type with no known mapping. Its Liquibase column type is the raw type name with
 * the unknown__ prefix. It always reports itself as valid, never as changed, and never as
 * convertible.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.model.EntityAttribute
import liquibase.structure.core.DataType

class UnknownType(
    val unknownType: String
) : JavaType {
    /**
     * Uses the converter's type class name when available, otherwise the attribute type's FQN.
     */
    constructor(attribute: EntityAttribute): this(attribute.converter?.typeClass?.qualifiedName ?: attribute.type.fqn!!)

    override val id = "#unknown.$unknownType"

    /**
     * For example, an unknownType of "com.example.Money" gives DataType
     * "unknown__com.example.Money".
     */
    override fun toLiquibaseDataType(context: LiquibaseGenerationContext) = DataType(TYPE_PREFIX + unknownType)

    override fun isTypeChanged(liquibaseType: DataType, context: LiquibaseGenerationContext) = false

    override fun isValid(context: LiquibaseGenerationContext) = true

    override fun isConvertibleType(liquibaseTypeName: String, context: LiquibaseGenerationContext) = false

    companion object {
        const val TYPE_PREFIX = "unknown__"
    }
}
