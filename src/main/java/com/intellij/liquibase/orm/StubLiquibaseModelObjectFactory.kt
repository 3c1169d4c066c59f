/*
 * A shared model object factory whose naming strategy is always the standard physical naming
 * strategy instance.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategyStandardImpl

class StubLiquibaseModelObjectFactory : LiquibaseModelObjectFactory() {

    companion object {
        @JvmField
        val INSTANCE = StubLiquibaseModelObjectFactory()
    }

    override val namingStrategy: PhysicalNamingStrategy get() {
        return PhysicalNamingStrategyStandardImpl.INSTANCE
    }
}
