/*
 * Maps the SQL dialect of a PSI file to a DbType, which the SQL action visibility check relies on.
 */
package com.intellij.liquibase.orm.util

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.psi.PsiFile
import com.intellij.sql.psi.SqlFile

object SqlFileHelper {
  fun getDbType(sqlFile: PsiFile): DbType? {
    if (sqlFile !is SqlFile) {
      return null
    }
    // Non-SQL files and unlisted dialect ids give null, and all three DB2 variants map to the same
    // type.
    return when (sqlFile.sqlLanguage.id) {
      "MySQL" -> DbType.MYSQL
      "Oracle" -> DbType.ORACLE
      "TSQL" -> DbType.MSSQL
      "MariaDB" -> DbType.MARIA
      "H2" -> DbType.H2
      "HSQLDB" -> DbType.HSQL
      "DB2", "DB2_IS", "DB2_ZOS" -> DbType.DB2
      "PostgreSQL" -> DbType.POSTGRES
      else -> null
    }
  }
}
