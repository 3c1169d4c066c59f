/*
 * Diff generation is allowed only for a specific database type, not the generic relational one,
 * that the ORM framework supports.
 */
package com.intellij.liquibase.orm.util

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.orm.model.OrmFramework

fun isDiffSupported(ormFramework: OrmFramework, dbType: DbType): Boolean {
  return dbType != DbType.COMMON_RELATIONAL && ormFramework.supportedDbTypes.contains(dbType)
}
