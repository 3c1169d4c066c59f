/*
 * Turns changeset names in console output into links. Each line is scanned for the first
 * "path::id::author", and that span is linked. On click, the path is matched against the ends of
 * the changelog paths found by all searchers. For XML, the link then looks for the changeSet tag
 * whose id matches.
 */
package com.intellij.liquibase.core.filter

import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.liquibase.core.extension.LiquibaseSearcher
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.xml.XmlFile
import com.intellij.util.PsiNavigateUtil

/**
 * Links each changeset named in Liquibase output as "path::id::author" to its changeSet tag, or
 * to its changelog file when the tag is not found.
 */
class LiquibaseChangeSetFilter(private val project: Project) : Filter {

    override fun applyFilter(line: String, entireLength: Int): Filter.Result? {
        // Only the first match in a line is linked.
        val match = CHANGE_SET.find(line) ?: return null
        val (path, id) = match.destructured
        // entireLength marks where the line ends in the whole output. With entireLength 500 and a
        // 40-character line, lineStart is 460, and a match over 10..29 links 470 to 490.
        val lineStart = entireLength - line.length
        return Filter.Result(lineStart + match.range.first, lineStart + match.range.last + 1, HyperlinkInfo { navigate(path, id) })
    }

    private fun navigate(path: String, id: String) {
        // Files and tags are read inside a read action, and navigation runs after it ends.
        val target = runReadAction {
            // "classpath:" and leading slashes are removed, so "db/changelog.xml" matches
            // ".../resources/db/changelog.xml". The first file of any searcher that matches wins.
            val file = LiquibaseSearcher.getAllImplementations(project)
                .flatMap { it.collectChangelogFiles(GlobalSearchScope.projectScope(project)) }
                .firstOrNull { it.virtualFile?.path?.endsWith("/" + path.removePrefix("classpath:").trimStart('/')) == true }
            (file as? XmlFile)?.rootTag?.findSubTags("changeSet")?.firstOrNull { it.getAttributeValue("id") == id } ?: file
        }
        target?.let { PsiNavigateUtil.navigate(it) }
    }

    companion object {
        /**
         * The id may hold neither colons nor whitespace. The author is required but not captured.
         */
        private val CHANGE_SET = Regex("""(\S+\.(?:xml|yaml|yml|json|sql))::([^:\s]+)::\S+""")
    }
}
