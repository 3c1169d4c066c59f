/*
 * Enumerates three plain outcomes: NO, YES and YES_AND_RE_GENERATE.
 */
package com.intellij.liquibase.orm.action

enum class UnknownTypeResult {
    NO,
    YES,
    YES_AND_RE_GENERATE,
    ;
}
