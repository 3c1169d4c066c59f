/*
 * A JSON file is recognised as a snapshot from at most its first 4096 characters. The text must
 * open with a "snapshot" key, and the first "shortName" string in that head gives the DBMS.
 * findAllSnapshotFiles walks the project directory and the scratch root on disk and keeps the
 * in-scope files that getDbShortName accepts. createSnapshotWrapper applies the same check to a
 * single path.
 */
package com.intellij.liquibase.orm

import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.search.GlobalSearchScope
import java.io.File
import java.io.IOException

/**
 * Finds and reads Liquibase JSON snapshot files.
 */
@Service(Service.Level.PROJECT)
class LiquibaseSnapshotHelper(val project: Project) {

    /**
     * The DBMS short name a JSON snapshot file records ("snapshot" → "database" → "shortName");
     * null for any other file.
     */
    fun getDbShortName(file: VirtualFile): String? {
        if (file.isDirectory || !file.name.endsWith(".json", ignoreCase = true)) return null
        val head = try {
            // Reads the file on disk by its path; a file that cannot be opened this way throws an
            // IOException and so gives null.
            File(file.path).reader().use { reader ->
                val buffer = CharArray(HEAD_SIZE)
                // A single read may return fewer than HEAD_SIZE characters, and the checks use
                // whatever it returns; an empty file returns -1, which gives null.
                val count = reader.read(buffer)
                if (count <= 0) return null
                String(buffer, 0, count)
            }
        } catch (e: IOException) {
            return null
        }
        // The pattern is anchored at the start of the head, so "snapshot" must be the first key,
        // with only whitespace before the brace.
        if (!SNAPSHOT_START.containsMatchIn(head)) return null
        // A shortName lying beyond the head is not seen, so such a file is not recognised.
        return SHORT_NAME.find(head)?.groupValues?.get(1)
    }

    /**
     * The snapshot files of the project directory and the scratch root that lie in the scope.
     */
    fun findAllSnapshotFiles(scope: GlobalSearchScope): List<LiquibaseSnapshotWrapper> {
        // distinct drops the second root when both give the same path, so no file is walked twice.
        val roots = listOfNotNull(
            ProjectUtil.guessProjectDir(project)?.path,
            ScratchFileService.getInstance().getRootPath(ScratchRootType.getInstance())
        ).map { File(it) }.distinct()
        // Hidden folders and common build output folders are not entered. The refresh flag lets
        // files the VFS does not know yet still be found.
        return roots.flatMap { root ->
            root.walkTopDown()
                .onEnter { !it.name.startsWith(".") && it.name !in SKIPPED_DIRS }
                .filter { it.isFile && it.name.endsWith(".json", ignoreCase = true) }
                .mapNotNull { VfsUtil.findFileByIoFile(it, true) }
                .filter { scope.contains(it) }
                .mapNotNull { file -> getDbShortName(file)?.let { LiquibaseSnapshotWrapper(file, it) } }
                .toList()
        }
    }

    /**
     * Null when the path names no snapshot file.
     */
    fun createSnapshotWrapper(path: String): LiquibaseSnapshotWrapper? {
        // A blank path returns null without touching the file system.
        if (path.isBlank()) return null
        val file = VfsUtil.findFileByIoFile(File(path), true) ?: return null
        return getDbShortName(file)?.let { LiquibaseSnapshotWrapper(file, it) }
    }

    companion object {
        private const val HEAD_SIZE = 4096
        private val SNAPSHOT_START = Regex("^\\s*\\{\\s*\"snapshot\"\\s*:")
        private val SHORT_NAME = Regex("\"shortName\"\\s*:\\s*\"([^\"]+)\"")
        private val SKIPPED_DIRS = setOf("target", "build", "out", "node_modules")

        fun getInstance(project: Project): LiquibaseSnapshotHelper = project.getService(LiquibaseSnapshotHelper::class.java)
    }
}
