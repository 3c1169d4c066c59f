package com.intellij.liquibase.orm

import java.io.File
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Renders a changelog directory or file name template:
 * - `#date("yyyy")` gives the current date in the given SimpleDateFormat pattern;
 * - `#increment(start, step, "00")` gives the first number from start on, by step, in the given
 *   DecimalFormat pattern, whose rendered name is not taken yet, neither in existFileNames nor by
 *   a file in dirPath (names compare without extension);
 * - `${name}` gives the value of a variable, e.g. `${semVer}`.
 * For example "#date("dd")-#increment(1, 1, "00")-changelog" gives "17-01-changelog", or
 * "17-02-changelog" when that name exists.
 */
class FormatterTemplate(
    private val content: String,
    private val variables: Map<String, Any>,
    private val dirPath: String?,
    private val existFileNames: Collection<String>,
) {

    fun run(): String {
        val now = Date()
        var text = DATE_REGEX.replace(content) { SimpleDateFormat(it.groupValues[1]).format(now) }
        text = VARIABLE_REGEX.replace(text) { variables[it.groupValues[1]]?.toString() ?: it.value }
        val increment = INCREMENT_REGEX.find(text) ?: return text
        // The first #increment counts; the text around it is fixed, so only the number varies.
        val template = text.replaceRange(increment.range, LiquibaseHelper.INCREMENT_PATTERN)
        val start = increment.groupValues[1].toLong()
        val step = increment.groupValues[2].toLong().takeIf { it != 0L } ?: 1L
        val format = DecimalFormat(increment.groupValues[3])
        val takenNames = (existFileNames + existFileNames.map { it.withoutExtension() } + existFileNamesInDir()).toSet()
        var number = start
        while (true) {
            val name = template.replace(LiquibaseHelper.INCREMENT_PATTERN, format.format(number))
            if (name !in takenNames) return name
            number += step
        }
    }

    private fun existFileNamesInDir(): List<String> {
        val dir = dirPath?.let { File(it) } ?: return emptyList()
        return dir.list()?.map { it.withoutExtension() } ?: emptyList()
    }

    private fun String.withoutExtension() = substringBeforeLast('.')

    companion object {
        private val DATE_REGEX = Regex("#date\\(\\s*\"([^\"]*)\"\\s*\\)")
        private val INCREMENT_REGEX = Regex("#increment\\(\\s*(-?\\d+)\\s*,\\s*(-?\\d+)\\s*,\\s*\"([^\"]*)\"\\s*\\)")
        private val VARIABLE_REGEX = Regex("\\$\\{\\s*(\\w+)\\s*}")
    }
}
