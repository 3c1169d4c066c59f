package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy

/**
 * getNamingStrategy always returns the strategy passed to the constructor.
 */
class CustomLiquibaseModelObjectFactory(private val namingStrategy: PhysicalNamingStrategy) : LiquibaseModelObjectFactory() {
    override fun getNamingStrategy(): PhysicalNamingStrategy = namingStrategy
}
