package com.intellij.liquibase.core

import com.intellij.ide.fileTemplates.FileTemplate
import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.liquibase.core.LiquibaseCreator.ObjectQuotingStrategy
import com.intellij.liquibase.core.extension.LiquibaseFrameworkContextProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiElement
import com.intellij.psi.xml.XmlTag
import liquibase.util.LiquibaseUtil
import java.util.Properties

/**
 * The nearest tag that holds the element, e.g. the tag of an attribute value.
 */
fun getContainingTag(element: PsiElement): XmlTag? {
    var current: PsiElement? = element.parent
    while (current != null && current !is XmlTag) {
        current = current.parent
    }
    return current as XmlTag?
}

/**
 * The changelog template and its properties: the Liquibase version (major.minor, for the XSD
 * name), the change source put inside the root tag and the object quoting strategy.
 */
fun getJ2EETemplateWithProps(
    project: Project,
    changeSource: String,
    quotingStrategy: ObjectQuotingStrategy,
    templateName: String,
): Pair<Properties, FileTemplate> {
    val templateManager = FileTemplateManager.getInstance(project)
    val props = templateManager.defaultProperties
    props.setProperty("LIQUIBASE_VERSION", getLiquibaseXsdVersion(project))
    props.setProperty("CHANGE_SOURCE", changeSource)
    props.setProperty("QUOTING_STRATEGY", quotingStrategy.name)
    return props to templateManager.getJ2eeTemplate(templateName)
}

/**
 * The version a framework reports for the project, else the version of the Liquibase library the
 * plug-in runs with.
 */
internal fun getLiquibaseXsdVersion(project: Project): String {
    LiquibaseFrameworkContextProvider.getSupported(project).firstOrNull()?.getLiquibaseVersion(project)?.let {
        return "${it.major}.${it.minor}"
    }
    return LiquibaseUtil.getBuildVersion().split('.').take(2).joinToString(".")
}

/**
 * A readable name of a change tag and the object it changes, e.g. "Create table orders" for
 * createTable with tableName="orders".
 */
fun XmlTag.getLiquibaseItemPresentableName(): String? {
    val tagName = localName.ifBlank { return null }
    val words = tagName.replace(Regex("([a-z0-9])([A-Z])"), "$1 $2").lowercase().replaceFirstChar { it.uppercase() }
    val objectName = sequenceOf("tableName", "sequenceName", "indexName", "constraintName", "viewName")
        .firstNotNullOfOrNull { getAttributeValue(it) }
    return if (objectName.isNullOrBlank()) words else "$words $objectName"
}

/**
 * Whether the directory is, or lies under, a changelog directory that a framework names for
 * the project. Template parts (from "#" or "$" on) are left out of the names.
 */
fun isUnderDbChangelogDir(dir: PsiDirectory?): Boolean {
    dir ?: return false
    val path = dir.virtualFile.path + "/"
    return LiquibaseFrameworkContextProvider.getSupported(dir.project)
        .flatMap { it.changelogDirPatterns(dir.project) }
        .map { it.substringBefore('#').substringBefore('$').trim('/') }
        .any { it.isNotEmpty() && path.contains("/$it/") }
}

/**
 * Resolves the path of an include: against the including file's directory, then against each
 * directory above it, one of which is the class-path root the path is usually relative to.
 */
fun resolveIncludePath(includingFile: VirtualFile, path: String): VirtualFile? {
    val relativePath = path.removePrefix("classpath:").trim().trimStart('/')
    if (relativePath.isEmpty()) return null
    var dir = includingFile.parent
    while (dir != null) {
        dir.findFileByRelativePath(relativePath)?.let { return it }
        dir = dir.parent
    }
    return null
}
