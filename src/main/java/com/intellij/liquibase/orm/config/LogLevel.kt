package com.intellij.liquibase.orm.config

/**
 * Log levels of the Liquibase command line, passed to it as `--logLevel`.
 */
enum class LogLevel {
    OFF, SEVERE, WARNING, INFO, FINE
}
