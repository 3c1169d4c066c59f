package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.model.Datatype
import com.intellij.liquibase.orm.config.MappingType
import liquibase.structure.core.DataType

/**
 * The column type of an attribute of a known Java type: its SQL type comes from the user's type
 * mappings or from the DBMS's mapping settings; its parameters from the attribute.
 */
class DatatypeJavaType @JvmOverloads constructor(
    val datatype: Datatype,
    val length: Int? = null,
    val precision: Int? = null,
    val scale: Int? = null,
) : JavaType {
    override val id: String = "datatype.${datatype.fqn}($length,$precision,$scale)"

    private fun getSqlType(context: LiquibaseGenerationContext): String? =
        context.getOverriddenSqlType(datatype, context.mainDbType, null)
            ?: context.getMappingSettings(context.mainDbType).getSqlType(datatype)

    override fun toLiquibaseDataType(context: LiquibaseGenerationContext): DataType {
        val sqlType = getSqlType(context) ?: return DataType(UnknownType.TYPE_PREFIX + datatype.fqn)
        val dataType = DataType(sqlType)
        // A mapping that spells its own parameters keeps them.
        if (sqlType.contains('(')) return dataType
        when (context.getSqlTypeParameter(datatype, context.mainDbType, null)) {
            MappingType.SqlTypeParameter.LENGTH -> dataType.columnSize = length ?: DEFAULT_LENGTH
            MappingType.SqlTypeParameter.PRECISION_SCALE -> {
                dataType.columnSize = precision ?: DEFAULT_PRECISION
                dataType.decimalDigits = scale ?: DEFAULT_SCALE
            }
            else -> {}
        }
        return dataType
    }

    /**
     * Names are compared through the DBMS's synonyms; sizes only where both sides state them.
     */
    override fun isTypeChanged(liquibaseType: DataType, context: LiquibaseGenerationContext): Boolean {
        val own = toLiquibaseDataType(context)
        if (!isConvertibleType(liquibaseType.typeName, context)) return true
        if (own.columnSize != null && liquibaseType.columnSize != null && own.columnSize != liquibaseType.columnSize) return true
        return own.decimalDigits != null && liquibaseType.decimalDigits != null && own.decimalDigits != liquibaseType.decimalDigits
    }

    override fun isValid(context: LiquibaseGenerationContext): Boolean = getSqlType(context) != null

    override fun isConvertibleType(liquibaseTypeName: String, context: LiquibaseGenerationContext): Boolean =
        context.getMappingSettings(context.mainDbType).isConvertibleType(toLiquibaseDataType(context).typeName, liquibaseTypeName)

    companion object {
        const val DEFAULT_LENGTH = 255
        const val DEFAULT_PRECISION = 19
        const val DEFAULT_SCALE = 2
    }
}
