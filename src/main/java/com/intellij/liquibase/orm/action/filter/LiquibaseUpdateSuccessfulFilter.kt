/*
 * Finds the resource-bundle success message in a console output line and returns a bold green
 * highlight over its first occurrence, or null when the line lacks it.
 */
package com.intellij.liquibase.orm.action.filter

import com.intellij.execution.filters.Filter
import com.intellij.jpa.jpb.model.ui.util.HColor
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Font

class LiquibaseUpdateSuccessfulFilter : Filter {

  override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
    val msg = LiquibaseResourceBundle.message("liquibase.successful.message")
    val startIdx = line.lowercase().indexOf(msg)
    if (startIdx == -1) return null
    // The line's start offset in the whole output is entireLength minus the line length, so with
    // entireLength 120, a line of length 30 and a match at index 5, the highlight spans 95 to 95
    // plus the message length.
    val startLine = entireLength - line.length
    val highlightStartOffset = startLine + startIdx
    return Filter.Result(highlightStartOffset, highlightStartOffset + msg.length,
                         null,
                         TextAttributes(HColor.GREEN, null, null, null, Font.BOLD))
  }
}
