/*
 * Project-level Liquibase tree node, labelled and iconed by LiquibaseRootPresentationProvider.
 */
package com.intellij.liquibase.orm.provider

import com.intellij.ide.presentation.Presentation
import com.intellij.openapi.project.Project

@Presentation(provider = LiquibaseRootPresentationProvider::class)
data class LiquibaseProjectRoot(val project: Project)
