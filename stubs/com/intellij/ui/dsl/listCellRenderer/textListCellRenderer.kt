// Stand-in for the IDE host: a list cell renderer showing a text per item.
package com.intellij.ui.dsl.listCellRenderer

import javax.swing.DefaultListCellRenderer
import javax.swing.ListCellRenderer

fun <T> textListCellRenderer(textExtractor: (T) -> String?): ListCellRenderer<T?> {
  val delegate = DefaultListCellRenderer()
  return ListCellRenderer { list, value, index, selected, focused ->
    delegate.getListCellRendererComponent(list, value?.let(textExtractor) ?: "", index, selected, focused)
  }
}
