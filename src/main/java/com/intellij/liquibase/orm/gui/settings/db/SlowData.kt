/*
 * Immutable holder pairing a Hibernate-project flag with a list of naming strategy names.
 */
package com.intellij.liquibase.orm.gui.settings.db

internal data class SlowData(val isHibernateProject: Boolean, val namingStrategies: List<String>)
