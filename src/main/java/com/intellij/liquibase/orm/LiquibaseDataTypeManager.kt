package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.liquibase.orm.db.toDatabase
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiElement
import com.intellij.psi.search.GlobalSearchScope
import liquibase.Scope
import liquibase.datatype.LiquibaseDataType

/**
 * The column types Liquibase knows, by name and alias.
 */
@Service(Service.Level.PROJECT)
class LiquibaseDataTypeManager(private val project: Project) {

    private val dataTypes: List<LiquibaseDataType> by lazy {
        runWithPluginClassLoader { Scope.getCurrentScope().serviceLocator.findInstances(LiquibaseDataType::class.java) }
    }

    /**
     * The names and aliases of the types the DBMS supports; every type for null.
     */
    fun getAllDbTargetTypes(dbType: DbType?): Set<String> {
        val database = dbType?.toDatabase()
        return dataTypes
            .filter { database == null || it.supports(database) }
            .flatMap { listOf(it.name) + it.aliases }
            .filter { !it.contains('.') }
            .toSortedSet(String.CASE_INSENSITIVE_ORDER)
    }

    /**
     * The Liquibase class of a type name, ignoring case; null when no type has that name.
     */
    fun findDataTypeClassByType(type: String): PsiElement? {
        val dataType = dataTypes.firstOrNull { it.name.equals(type, true) || it.aliases.any { alias -> alias.equals(type, true) } }
            ?: return null
        return JavaPsiFacade.getInstance(project).findClass(dataType.javaClass.name, GlobalSearchScope.allScope(project))
    }

    companion object {
        @JvmStatic
        fun getInstance(project: Project): LiquibaseDataTypeManager = project.service()
    }
}
