/*
 * Declares three plain enum constants, DB, MODEL and SNAPSHOT, with no fields.
 */
package com.intellij.liquibase.orm.config

enum class ChangelogDiffType {
    DB, MODEL, SNAPSHOT;
}
