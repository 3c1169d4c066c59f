/*
 * Writes Liquibase changelogs in the formatted SQL style. Changes are serialized with Liquibase's
 * formatted SQL serializer and parsed back as plain text PSI files named after the changelog
 * model. The result is then stored as a new file or appended to an existing one inside a write
 * command. The unwrap methods decide which part of the serialized text counts as a change set or
 * as a single change.
 */
package com.intellij.liquibase.orm

import com.intellij.json.psi.JsonElementGenerator
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.gui.ChangeLogModel
import com.intellij.liquibase.orm.gui.IncludeInfo
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.xml.XmlTag
import liquibase.database.Database
import liquibase.serializer.ChangeLogSerializer
import liquibase.serializer.core.formattedsql.FormattedSqlChangeLogSerializer

class SQLChangeLogWriter(project: Project) : ChangeLogDeserializerWriter(project) {
    /**
     * Mutable holder filled inside the write command and returned to the caller.
     */
    class SqlChangeLogCreationResult(
        override var file: PsiFile? = null,
        override var includeInfo: IncludeInfo? = null
    ) :
        ChangeLogCreationResult<PsiFile> {
    }

    companion object {
        /**
         * Header line of a formatted SQL changelog; it is stripped when appending to a file that
         * already has content.
         */
        const val SQL_COMMENT = "-- liquibase formatted sql"
    }

    val generator = JsonElementGenerator(project)

    override fun supportedFileType(): LiquibaseFileType {
        return LiquibaseFileType.SQL
    }

    override fun getDummyFileName(db: Database): String {
        // Example: a database whose short name is postgresql gives stub.postgresql.sql.
        return "stub.${db.shortName}.sql"
    }


    override fun createFileFromContent(changeLogModel: ChangeLogModel, content: String): PsiFile {
        // Parses the content as plain text, so the returned file's tree is plain text rather than
        // SQL.
        return PsiFileFactory.getInstance(project).createFileFromText(
            changeLogModel.fileName + ".sql",
            PlainTextFileType.INSTANCE,
            content
        )
    }

    override fun writeToFile(
        existingFile: PsiFile?,
        changeLogModel: ChangeLogModel,
        newFile: PsiFile,
        propertyTags: List<XmlTag>,
        changeSource: String,
    ): ChangeLogCreationResult<*> {
        var creationResult = SqlChangeLogCreationResult()

        WriteCommandAction.writeCommandAction(project).withName(
            LiquibaseResourceBundle.message(
                "command.name.writing.changelog.file",
            )
        ).compute<ChangeLogCreationResult<PsiFile>, RuntimeException> {
            // With no existing file the new file is stored; otherwise the existing file is changed
            // in place and becomes the result file.
            creationResult.file =
                if (existingFile == null) storeFile(changeLogModel, newFile)
                else {
                    // A non-blank file already has a header, so the text after the first header
                    // occurrence is reparsed and only that is appended; a blank file takes the new
                    // file's first child whole, header included.
                    if (existingFile.text.trim().isNotEmpty()) {
                        val text = newFile.text.substringAfter(SQL_COMMENT)
                        val fileWithoutPreamble = createFileFromContent(changeLogModel, text)
                        existingFile.add(fileWithoutPreamble.firstChild)
                    } else {
                        existingFile.add(newFile.firstChild)
                    }
                    existingFile
                }
            creationResult
        }
        return creationResult
    }

    override fun getChangeLogSerializer(): ChangeLogSerializer {
        return FormattedSqlChangeLogSerializer()
    }

    override fun unwrapChangesetFromChangelog(changelogText: String): String {
        // Returned unchanged: the whole formatted text counts as the change set.
        return changelogText
    }

    override fun unwrapChangeFromChangelog(changelogText: String): String {
        // Keeps only the body of the last change set: the text after the last changeset marker,
        // minus the rest of the marker's line. Example: "-- changeset a:1\nCREATE TABLE t;" yields
        // "CREATE TABLE t;".
        return changelogText.substringAfterLast("-- changeset").substringAfter("\n")
    }
}
