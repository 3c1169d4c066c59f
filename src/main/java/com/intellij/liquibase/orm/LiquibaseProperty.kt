/*
 * Holds a Liquibase property's name, value and DBMS.
 */
package com.intellij.liquibase.orm

data class LiquibaseProperty(val name: String, val value: String, val dbms: String)
