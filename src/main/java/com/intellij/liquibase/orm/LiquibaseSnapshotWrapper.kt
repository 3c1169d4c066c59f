package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbprop.OfflineDbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.liquibase.orm.db.toDatabase
import com.intellij.openapi.vfs.VirtualFile
import java.net.URLEncoder

/**
 * A Liquibase JSON snapshot file and the short name of the DBMS it was taken from.
 */
class LiquibaseSnapshotWrapper(val snapshotFile: VirtualFile, val dbShortName: String) {

    /**
     * Offline properties that let Liquibase read the snapshot as a database, e.g.
     * "offline:h2?productName=H2&snapshot=db.json" read from the folder /p/snapshots: Liquibase opens
     * the snapshot by a path relative to the folder its files are read from. The product name lets the
     * diff tell the DBMS, as it does for a live database.
     */
    fun createDbProperties(): DbProperties {
        val dbType = DbType.getUniqueMainTypes().firstOrNull { it.liquibaseDbms == dbShortName } ?: DbType.UNKNOWN
        val productName = dbType.toDatabase().databaseProductName?.let { "productName=${URLEncoder.encode(it, Charsets.UTF_8)}&" }
        return OfflineDbProperties(dbType).apply {
            url = "offline:$dbShortName?${productName.orEmpty()}snapshot=${snapshotFile.name}"
            absolutePath = snapshotFile.parent.path
        }
    }
}
