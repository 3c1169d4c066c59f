/*
 * Runs a process in a plain Swing window. The builder methods collect a title, an icon, output
 * filters and extra process listeners, and run() then wires everything and starts the process.
 * Each output chunk is appended to a read-only text pane on the event thread, and each filter is
 * applied to that chunk to style its range. Results that carry a hyperlink go into a list that a
 * mouse listener searches by click offset. All listeners are attached before startNotify, so no
 * output event is missed.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.execution.filters.Filter
import com.intellij.execution.process.ProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import java.awt.Dimension
import java.awt.GraphicsEnvironment
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.ImageIcon
import javax.swing.JFrame
import javax.swing.JScrollPane
import javax.swing.JTextPane
import javax.swing.text.SimpleAttributeSet
import javax.swing.text.StyleConstants

/**
 * Runs a process and shows its output in a console window, with the given filters applied to
 * each line: a filtered range is highlighted and, when it carries a hyperlink, navigates on click.
 */
class JpaRunContentExecutor(private val project: Project, private val processHandler: ProcessHandler) {
    private var title = ""
    private var icon: Icon? = null
    /**
     * Applied in insertion order to every chunk. A later filter's style is merged over the range
     * an earlier one styled.
     */
    private val filters = mutableListOf<Filter>()
    private val processAdapters = mutableListOf<ProcessAdapter>()

    fun withTitle(title: String) = apply { this.title = title }

    fun withIcon(icon: Icon) = apply { this.icon = icon }

    fun withFilter(filter: Filter) = apply { filters.add(filter) }

    fun withProcessAdapter(adapter: ProcessAdapter) = apply { processAdapters.add(adapter) }

    fun run() {
        val console = JTextPane().apply { isEditable = false }
        // Filled by append and read by the click handler. Both run on the event thread, so the
        // list needs no locking.
        val links = mutableListOf<Filter.Result>()
        processHandler.addProcessListener(object : ProcessAdapter() {
            override fun onTextAvailable(event: ProcessEvent, outputType: Key<*>) {
                // Process output arrives on the handler's reader threads. Swing documents are
                // changed on the event thread, so the append is posted there.
                ApplicationManager.getApplication().invokeLater { append(console, event.text, links) }
            }
        })
        processAdapters.forEach { processHandler.addProcessListener(it) }
        // Headless, no window and no click handling exist, but output is still appended and the
        // extra adapters still receive events.
        if (!GraphicsEnvironment.isHeadless()) {
            console.addMouseListener(object : MouseAdapter() {
                override fun mouseClicked(e: MouseEvent) {
                    val offset = console.viewToModel2D(e.point)
                    // The range is half-open: a result with offsets 100..104 matches clicks at 100
                    // through 103. The first matching link wins.
                    links.firstOrNull { offset in it.highlightStartOffset until it.highlightEndOffset }
                        ?.hyperlinkInfo?.navigate(project)
                }
            })
            JFrame(title).apply {
                (icon as? ImageIcon)?.let { iconImage = it.image }
                contentPane.add(JScrollPane(console))
                size = Dimension(900, 500)
                isVisible = true
            }
        }
        processHandler.startNotify()
    }

    private fun append(console: JTextPane, text: String, links: MutableList<Filter.Result>) {
        val document = console.styledDocument
        val lineStart = document.length
        document.insertString(lineStart, text, null)
        for (filter in filters) {
            // The second argument is the document length after the insert. Filters compute
            // absolute document offsets from it: with 100 chars already present and a 4-char chunk
            // it is 104, and the chunk's first character lies at 100.
            val result = filter.applyFilter(text, document.length) ?: continue
            val style = SimpleAttributeSet()
            result.highlightAttributes?.let { attributes ->
                attributes.foregroundColor?.let { StyleConstants.setForeground(style, it) }
                // Bold only when the BOLD bit is set in the font type; other style bits are
                // ignored.
                StyleConstants.setBold(style, attributes.fontType and java.awt.Font.BOLD != 0)
            }
            if (result.hyperlinkInfo != null) {
                StyleConstants.setUnderline(style, true)
                links.add(result)
            }
            // replace = false merges this style into the range's existing attributes instead of
            // clearing them.
            document.setCharacterAttributes(result.highlightStartOffset,
                result.highlightEndOffset - result.highlightStartOffset, style, false)
        }
    }
}
