/*
 * Gives access to settings pages contributed through an IDE extension point; getConfigurables asks
 * each registered provider for its page for a project and leaves out providers that return null.
 */
package com.intellij.liquibase.orm.extension

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.project.Project
import kotlin.jvm.JvmStatic

interface DatabaseConfigurableProvider {

    fun getConfigurable(project: Project): Configurable?

    companion object {
        private val EXTENSIONS = ExtensionPointName.create<DatabaseConfigurableProvider>("com.intellij.liquibase.configurableProvider")
        @JvmStatic
        fun getConfigurables(project: Project) = EXTENSIONS.extensionList.mapNotNull { it.getConfigurable(project) }
    }
}
