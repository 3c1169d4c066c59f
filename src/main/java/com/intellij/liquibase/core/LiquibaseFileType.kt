package com.intellij.liquibase.core

/**
 * The changelog formats Liquibase reads; the first extension is the one new files get.
 */
enum class LiquibaseFileType(val fileExtensions: Array<String>) {
    XML(arrayOf("xml")),
    YAML(arrayOf("yaml", "yml")),
    JSON(arrayOf("json")),
    SQL(arrayOf("sql"));

    companion object {
        @JvmStatic
        fun fromFileName(name: String): LiquibaseFileType? {
            val extension = name.substringAfterLast('.', "").lowercase()
            return entries.firstOrNull { extension in it.fileExtensions }
        }
    }
}
