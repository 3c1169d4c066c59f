// Stand-in for the IDE host: a small layout DSL: a panel of rows of cells, with radio button groups.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import com.intellij.ui.components.panels.VerticalLayout
import java.awt.FlowLayout
import javax.swing.ButtonGroup
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JRadioButton

fun panel(init: Panel.() -> Unit): DialogPanel {
  val panel = DialogPanel(VerticalLayout(4))
  Panel(panel, null).init()
  return panel
}

class Panel internal constructor(private val component: JPanel, private val group: ButtonGroup?) {
  fun row(init: Row.() -> Unit): Row {
    val row = Row(JPanel(FlowLayout(FlowLayout.LEFT, 8, 0)), group)
    row.init()
    component.add(row.component)
    return row
  }

  /** Radio buttons in the rows of the block form one group. */
  fun buttonsGroup(init: Panel.() -> Unit) {
    Panel(component, ButtonGroup()).init()
  }
}

class Row internal constructor(internal val component: JPanel, private val group: ButtonGroup?) {
  fun <T : JComponent> cell(component: T): Cell<T> {
    this.component.add(component)
    if (component is JRadioButton) group?.add(component)
    return Cell(component)
  }
}

class Cell<T : JComponent>(val component: T)
