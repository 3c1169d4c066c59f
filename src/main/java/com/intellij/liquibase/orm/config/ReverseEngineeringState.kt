/*
 * Root of the persisted settings: a mutable list of per-DBMS database infos.
 */
package com.intellij.liquibase.orm.config

import com.intellij.jpa.jpb.model.core.pg.PgKeepClassMembers
import com.intellij.util.xmlb.annotations.XCollection

@Suppress("unused")
class ReverseEngineeringState : PgKeepClassMembers {
  @XCollection(propertyElementName = "database-infos")
  var databaseInfos: MutableList<ReDatabaseInfo> = ArrayList()
}
