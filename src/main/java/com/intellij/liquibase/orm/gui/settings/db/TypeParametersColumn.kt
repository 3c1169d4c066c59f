/*
 * Table column that shows and edits a mapping's SQL type parameter, under the localized
 * type-parameters header.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.config.MappingType
import com.intellij.liquibase.orm.config.MappingType.SqlTypeParameter
import com.intellij.util.ui.ColumnInfo

class TypeParametersColumn : ColumnInfo<MappingType, SqlTypeParameter>(LiquibaseResourceBundle.message("type.parameters")) {
    override fun valueOf(item: MappingType): SqlTypeParameter? {
        return item.sqlTypeParameter
    }

    /**
     * Edits are stored directly on the row object, and a null value clears the parameter.
     */
    override fun setValue(item: MappingType, value: SqlTypeParameter?) {
        item.sqlTypeParameter = value
    }
}
