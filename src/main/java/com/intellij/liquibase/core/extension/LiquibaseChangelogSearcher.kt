/*
 * Finds changelog files by walking every source root of every module in depth. It keeps files
 * whose extension is one of the formats and that lie in the scope, then keeps only those
 * isLiquibaseChangeLog accepts. Contexts and labels are found by rescanning those files on each
 * call. Values are read with a method chosen by format, split on commas, trimmed and deduplicated.
 */
package com.intellij.liquibase.core.extension

import com.intellij.liquibase.core.LiquibaseConstant
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlFile

/**
 * Finds the changelogs (XML with a databaseChangeLog root, formatted SQL, YAML and JSON) under the
 * source and resource roots of the project's modules.
 */
class LiquibaseChangelogSearcher(private val project: Project) : LiquibaseSearcher {

    override fun collectChangelogFiles(scope: GlobalSearchScope): Collection<PsiFile> {
        val psiManager = PsiManager.getInstance(project)
        // Every extension of every format, so "yml" is accepted as well as "yaml".
        val extensions = LiquibaseFileType.entries.flatMap { it.fileExtensions.asList() }.toSet()
        // Keeps walk order and drops a file reached twice, such as through nested source roots.
        val files = LinkedHashSet<VirtualFile>()
        ModuleManager.getInstance(project).modules
            .flatMap { ModuleRootManager.getInstance(it).sourceRoots.asList() }
            .forEach { collectFiles(it, files) { file -> file.extension?.lowercase() in extensions && scope.contains(file) } }
        // Files with no PSI are dropped. The content check then leaves out plain XML, SQL, YAML
        // and JSON files.
        return files.mapNotNull { psiManager.findFile(it) }.filter { LiquibaseConstant.isLiquibaseChangeLog(it) }
    }

    /**
     * Each call walks the roots and reads the files again.
     */
    override fun findAllContexts(scope: GlobalSearchScope): Collection<String> = findAttributeValues(scope, "context")

    override fun findAllLabels(scope: GlobalSearchScope): Collection<String> = findAttributeValues(scope, "labels")

    /**
     * The comma-separated values of a changeSet attribute: from the changeSet tags of XML files,
     * from "--changeset" lines of SQL files and from "attr: value" lines of YAML and JSON files.
     */
    private fun findAttributeValues(scope: GlobalSearchScope, attr: String): Collection<String> {
        // For "--changeset author:1 context:dev,test", group 1 is "dev,test". The attribute must
        // stand right before the colon with no spaces.
        val sqlPattern = Regex("""^--\s*changeset\s.*\b$attr:(\S+)""", RegexOption.MULTILINE)
        // Matches any key of that name at any depth, not only under changeSet. Both the YAML line
        // "- context: dev, test" and the JSON line "labels": "smoke", match, giving "dev, test"
        // and "smoke".
        val keyPattern = Regex("""^\s*-?\s*"?$attr"?\s*:\s*"?([^"\r\n]+?)"?\s*,?\s*$""", RegexOption.MULTILINE)
        // The raw values are then split on commas and trimmed; blanks are removed and duplicates
        // kept once, so "dev, test" and "dev" give dev and test.
        return collectChangelogFiles(scope).flatMap { file ->
            when {
                // Only direct changeSet children of the root are read; a file with no root tag
                // adds nothing.
                file is XmlFile -> file.rootTag?.findSubTags("changeSet")?.mapNotNull { it.getAttributeValue(attr) }.orEmpty()
                LiquibaseFileType.fromFileName(file.name) == LiquibaseFileType.SQL -> sqlPattern.findAll(file.text).map { it.groupValues[1] }.toList()
                else -> keyPattern.findAll(file.text).map { it.groupValues[1] }.toList()
            }
        }.flatMap { it.split(',') }.map { it.trim() }.filter { it.isNotEmpty() }.distinct()
    }

    /**
     * Recurses through every subdirectory, adding each accepted file.
     */
    private fun collectFiles(dir: VirtualFile, result: MutableSet<VirtualFile>, accept: (VirtualFile) -> Boolean) {
        for (child in dir.children) {
            if (child.isDirectory) collectFiles(child, result, accept) else if (accept(child)) result.add(child)
        }
    }
}
