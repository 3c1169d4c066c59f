package com.intellij.liquibase.orm

/**
 * Outcome of launching a Liquibase update process.
 */
sealed class LiquibaseUpdateResult {
    class Success(val output: String) : LiquibaseUpdateResult()

    class LaunchError(val message: String) : LiquibaseUpdateResult()
}
