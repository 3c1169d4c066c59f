/*
 * Pairs a Liquibase snapshot command with its results, exposing the captured database snapshot and
 * a printed text form of it.
 */
package com.intellij.liquibase.orm

import liquibase.command.CommandResults
import liquibase.command.CommandScope
import liquibase.command.core.InternalSnapshotCommandStep
import liquibase.snapshot.DatabaseSnapshot

class SnapshotCommandResult(
    private val snapshotCommand: CommandScope,
    private val snapshotResults: CommandResults,
) {
    val snapshot =
        snapshotResults.getResult("snapshot") as DatabaseSnapshot

    fun print(): String {
        return InternalSnapshotCommandStep.printSnapshot(snapshotCommand, snapshotResults)
    }
}
