package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbprop.OfflineDbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.openapi.vfs.VirtualFile

/**
 * A Liquibase JSON snapshot file and the short name of the DBMS it was taken from.
 */
class LiquibaseSnapshotWrapper(val snapshotFile: VirtualFile, val dbShortName: String) {

    /**
     * Offline properties that let Liquibase read the snapshot as a database, e.g.
     * "offline:h2?snapshot=db.json" read from the folder /p/snapshots: Liquibase opens the snapshot by
     * a path relative to the folder its files are read from.
     */
    fun createDbProperties(): DbProperties {
        val dbType = DbType.getUniqueMainTypes().firstOrNull { it.liquibaseDbms == dbShortName } ?: DbType.UNKNOWN
        return OfflineDbProperties(dbType).apply {
            url = "offline:$dbShortName?snapshot=${snapshotFile.name}"
            absolutePath = snapshotFile.parent.path
        }
    }
}
