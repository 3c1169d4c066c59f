/*
 * Holds a nullable name, value and dbms, compared by value.
 */
package com.intellij.liquibase.orm.extension

data class PropertyModel (
    val name: String?,
    val value: String?,
    val dbms: String?,
)
