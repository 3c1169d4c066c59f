/*
 * Table header renderer that adds a context-help icon and a help tooltip to the headers of columns
 * 1 and 2, leaving other columns plain.
 */
package com.intellij.liquibase.orm.gui.settings.db

import com.intellij.icons.AllIcons
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import java.awt.Component
import javax.swing.JTable
import javax.swing.SwingConstants
import javax.swing.table.DefaultTableCellRenderer

internal class TableHeaderRenderer : DefaultTableCellRenderer() {
    override fun getTableCellRendererComponent(
        table: JTable?,
        value: Any?,
        selected: Boolean,
        focused: Boolean,
        row: Int,
        column: Int
    ): Component {
        val component = super.getTableCellRendererComponent(table, value, selected, focused, row, column)
        // The icon set below is placed to the right of the header text.
        horizontalTextPosition = SwingConstants.LEFT
        // DefaultTableCellRenderer returns the same component for every cell, so the tooltip and
        // icon must be reset to null for other columns. Otherwise, column 2's help would stick to
        // the next header drawn.
        setToolTipText(
            when (column) {
                1 -> {
                    LiquibaseResourceBundle.message("target.type.help")
                }

                2 -> {
                    LiquibaseResourceBundle.message("type.parameters.help")
                }

                else -> null
            }
        )
        icon = when (column) {
            1, 2 -> {
                AllIcons.General.ContextHelp
            }

            else -> null
        }
        return component
    }
}
