// Stand-in for the IDE host: typed access to a combo box's selection.
@file:JvmName("ComboBoxes")

package com.intellij.jpa.jpb.model.ui

import javax.swing.JComboBox

@Suppress("UNCHECKED_CAST")
fun <T> JComboBox<out T>.getSelectedItemTyped(): T? = selectedItem as T?

@JvmName("getSelectedItemTypedOf")
fun <T> getSelectedItemTyped(comboBox: JComboBox<T>): T? = comboBox.getSelectedItemTyped()

val <T> JComboBox<out T>.selectedItemTyped: T?
    @JvmName("selectedItemTyped") get() = getSelectedItemTyped()

fun <T> setSelectedItemTyped(comboBox: JComboBox<T>, item: T?) {
    comboBox.selectedItem = item
}
