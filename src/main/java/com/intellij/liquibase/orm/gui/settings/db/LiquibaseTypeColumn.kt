/*
 * Table column that shows a mapping's SQL type as text under the localized target-type header, and
 * writes edited text straight back into the same MappingType row object.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.config.MappingType
import com.intellij.util.ui.ColumnInfo

class LiquibaseTypeColumn() : ColumnInfo<MappingType, String>(LiquibaseResourceBundle.message("target.type")) {
    override fun valueOf(item: MappingType): String? {
        return item.sqlType
    }

    override fun setValue(item: MappingType, value: String?) {
        item.sqlType = value
    }
}
