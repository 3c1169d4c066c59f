/*
 * Supplies the inputs for building a changelog: optional source and target database properties, a
 * source diff type, an optional ORM unit and a diff scope; isInit defaults to false.
 */
package com.intellij.liquibase.orm.gui

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.liquibase.orm.config.ChangelogDiffType

interface ChangeLogCreationInfo {

  fun getSourceDbProperties(): DbProperties?

  fun getSourceDiffType(): ChangelogDiffType

  fun getTargetDbProperties(): DbProperties?

  fun isInit(): Boolean = false

  fun getPersistenceUnit(): OrmUnit?

  fun getDiffScope(): DiffScope
}
