package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.config.MappingType
import com.intellij.util.ui.ColumnInfo

/**
 * Table column showing a MappingType's Java class name. Rows are edited in MappingTypeEditor;
 * setValue writes straight into the item.
 */
class JavaTypeColumn : ColumnInfo<MappingType, String>(LiquibaseResourceBundle.message("java.type")) {
  override fun valueOf(item: MappingType): String? {
    return item.javaClass
  }

  override fun setValue(item: MappingType, value: String?) {
    item.javaClass = value
  }

}
