/*
 * A predicate that is true only for ChangeModel values; null gives false.
 */
package com.intellij.liquibase.orm.gui

internal object ChangeModelFilter : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean = value is ChangeModel
}
