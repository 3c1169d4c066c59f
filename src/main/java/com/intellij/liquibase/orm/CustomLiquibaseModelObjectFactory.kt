/*
 * Liquibase model object factory that uses a supplied physical naming strategy.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy

class CustomLiquibaseModelObjectFactory(override val namingStrategy: PhysicalNamingStrategy) : LiquibaseModelObjectFactory()
