/*
 * Base for panels that fill themselves asynchronously: initWithLoading shows the loading
 * indicator, runs the subclass's suspend init, and stops loading even if init throws.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.openapi.Disposable
import com.intellij.ui.components.JBLoadingPanel
import java.awt.LayoutManager

abstract class InitLoadingPanel(manager: LayoutManager?, parent: Disposable) :
    JBLoadingPanel(manager, parent, 100) {

    abstract suspend fun init()

    open fun saveChanges() {}

    suspend fun initWithLoading() {
        startLoading()
        try {
            init()
        } finally {
            stopLoading()
        }
    }
}
