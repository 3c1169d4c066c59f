package com.intellij.liquibase.orm.db

import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import liquibase.database.Database

/**
 * Builds Liquibase databases over the Database tool's data sources.
 */
@Service(Service.Level.PROJECT)
class DasDatabaseFactory(private val project: Project) {

  /**
   * The Database tool of this host reaches its data sources over JDBC and keeps no model of its
   * own, so there is nothing to wrap: null sends the caller to its JDBC connection.
   */
  fun createDatabase(dbProperties: DbProperties): Database? = null

  /**
   * A JDBC data source is read afresh on every use, so there is nothing to reload before [onDone].
   */
  fun refreshDataSource(dataStore: AbstractRdbmsStore, onDone: () -> Unit) {
    onDone()
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): DasDatabaseFactory? = project.service()
  }
}
