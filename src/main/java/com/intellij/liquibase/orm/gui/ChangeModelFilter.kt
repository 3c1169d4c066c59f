package com.intellij.liquibase.orm.gui

internal object ChangeModelFilter : (Any?) -> Boolean {
    /**
     * Matches only ChangeModel instances, so null gives false.
     */
    override fun invoke(p1: Any?): Boolean = p1 is ChangeModel
}
