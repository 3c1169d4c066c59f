/*
 * Binds the factory to the naming strategy fetched once for the given project and optional module.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project

class LiquibaseModelObjectFactoryBean(project: Project, module: Module?) : LiquibaseModelObjectFactory() {

    override val namingStrategy: PhysicalNamingStrategy = PhysicalNamingStrategy.getInstance(project, module)
}
