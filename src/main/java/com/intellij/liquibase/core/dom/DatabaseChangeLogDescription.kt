package com.intellij.liquibase.core.dom

import com.intellij.util.xml.DomFileDescription

/**
 * Makes XML files with a databaseChangeLog root tag DatabaseChangeLog DOM files.
 */
class DatabaseChangeLogDescription :
    DomFileDescription<DatabaseChangeLog>(DatabaseChangeLog::class.java, DatabaseChangeLog.ROOT_TAG)
