package com.intellij.liquibase.core.msg

import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey
import java.text.MessageFormat
import java.util.ResourceBundle

private const val BUNDLE = "messages.LiquibaseBundle"

object LiquibaseResourceBundle {
    private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(BUNDLE) }

    /**
     * Texts with parameters go through MessageFormat, so their apostrophes are doubled in the
     * properties file; texts without parameters are returned as written.
     */
    @JvmStatic
    @Nls
    fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String {
        val text = bundle.getString(key)
        return if (params.isEmpty()) text else MessageFormat.format(text, *params)
    }

    @JvmStatic
    @Nls
    fun messageWithColon(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String =
        message(key, *params) + ":"
}
