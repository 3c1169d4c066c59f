package com.intellij.liquibase.core

import com.intellij.liquibase.core.extension.LiquibaseFrameworkContextProvider
import com.intellij.psi.PsiFile
import com.intellij.psi.xml.XmlFile
import javax.swing.Icon

object LiquibaseConstant {
    const val DATABASE_CHANGE_LOG = "databaseChangeLog"

    /**
     * Attributes of change tags whose value is a table name.
     */
    @JvmField
    val ALL_TABLE_ATTR_NAMES = arrayOf("tableName", "baseTableName", "referencedTableName", "oldTableName")

    /**
     * Attributes whose value is a comma-separated list of column names.
     */
    @JvmField
    val ATTR_COLUMN_NAMES = arrayOf("columnNames", "baseColumnNames", "referencedColumnNames")

    /**
     * Attributes whose value is one column name of the table the change tag names.
     */
    @JvmField
    val ALL_COLUMN_ATTR_NAMES = arrayOf("columnName", "oldColumnName")

    @JvmField
    val ALL_SEQUENCE_ATTR_NAMES = arrayOf("sequenceName", "oldSequenceName")

    private val FORMATTED_SQL_HEADER = Regex("^\\s*--\\s*liquibase\\s+formatted\\s+sql", RegexOption.IGNORE_CASE)

    /**
     * An XML file whose root tag is databaseChangeLog, a formatted SQL file, a YAML or JSON file
     * with a databaseChangeLog key, or the main changelog a framework names.
     */
    @JvmStatic
    fun isLiquibaseChangeLog(psiFile: PsiFile): Boolean {
        if (psiFile is XmlFile) return psiFile.rootTag?.localName == DATABASE_CHANGE_LOG
        val fileType = LiquibaseFileType.fromFileName(psiFile.name) ?: return false
        val isChangeLog = when (fileType) {
            LiquibaseFileType.SQL -> FORMATTED_SQL_HEADER.containsMatchIn(psiFile.text)
            else -> psiFile.text.contains(DATABASE_CHANGE_LOG)
        }
        val virtualFile = psiFile.virtualFile ?: return isChangeLog
        return isChangeLog || LiquibaseFrameworkContextProvider.getSupported(psiFile.project)
            .any { it.findMainChangeLogFile(psiFile.project) == virtualFile }
    }

    /**
     * The icons are blank placeholders, so every change tag gets the same one.
     */
    @JvmStatic
    fun getIconByTag(tagName: String): Icon = LiquibaseIcons.Change
}
