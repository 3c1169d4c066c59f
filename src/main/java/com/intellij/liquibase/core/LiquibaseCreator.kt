/*
 * Creates empty changelog files as a per-project service. createDbChangeLogFile builds the file
 * name from the first extension of the format and refuses a name the directory already holds. It
 * then builds the file in memory with emptyChangeLogText and adds it to the directory inside a
 * named write command. For XML, the text comes from the J2EE changelog template, filled by
 * getJ2EETemplateWithProps. The other formats get a fixed minimal text.
 */
package com.intellij.liquibase.core

import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory

@Service(Service.Level.PROJECT)
class LiquibaseCreator(private val project: Project) {

    /**
     * Creates an empty changelog named fileName plus the type's extension in dir. Returns null,
     * creating nothing, when the directory already holds a file of that name.
     */
    fun createDbChangeLogFile(dir: PsiDirectory, fileName: String, fileType: LiquibaseFileType): PsiFile? {
        // A YAML changelog named "db.changelog-master" becomes "db.changelog-master.yaml", never
        // ".yml", because only the first extension is used.
        val name = "$fileName.${fileType.fileExtensions.first()}"
        // A null result tells the caller that nothing was made, and the existing file is left
        // alone.
        if (dir.findFile(name) != null) return null
        // The file exists only in memory until the add below puts it into the directory.
        val file = PsiFileFactory.getInstance(project)
            .createFileFromText(name, FileTypeManager.getInstance().getFileTypeByFileName(name), emptyChangeLogText(fileType))
        // Adding changes the PSI, so it runs in a write command whose name shows in the undo
        // history. The added file, not the in-memory one, is returned.
        return WriteCommandAction.writeCommandAction(project)
            .withName(LiquibaseResourceBundle.message("command.name.create.changelog.file"))
            .compute<PsiFile, RuntimeException> { dir.add(file) as PsiFile }
    }

    private fun emptyChangeLogText(fileType: LiquibaseFileType): String = when (fileType) {
        LiquibaseFileType.XML -> {
            // The change source is empty and the quoting strategy is LEGACY. The template version
            // comes from getLiquibaseXsdVersion inside getJ2EETemplateWithProps.
            val (props, template) = getJ2EETemplateWithProps(project, "", ObjectQuotingStrategy.LEGACY, CHANGELOG_TEMPLATE)
            template.getText(props)
        }
        // Each text is the smallest one that isLiquibaseChangeLog still accepts. YAML and JSON
        // hold the databaseChangeLog key, and SQL holds the formatted-sql header.
        LiquibaseFileType.YAML -> "databaseChangeLog: []\n"
        LiquibaseFileType.JSON -> "{\n  \"databaseChangeLog\": []\n}\n"
        LiquibaseFileType.SQL -> "-- liquibase formatted sql\n"
    }

    /**
     * The values of a changelog's objectQuotingStrategy attribute.
     */
    enum class ObjectQuotingStrategy {
        LEGACY,
        QUOTE_ALL_OBJECTS,
        QUOTE_ONLY_RESERVED_WORDS,
    }

    companion object {
        /**
         * The name of the J2EE file template that the XML text is built from.
         */
        const val CHANGELOG_TEMPLATE = "com.intellij.jpb.JpaLiquibaseChangeLog.xml"

        @JvmStatic
        fun getInstance(project: Project): LiquibaseCreator = project.getService(LiquibaseCreator::class.java)
    }
}
