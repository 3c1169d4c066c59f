/*
 * Converts Liquibase XML change logs into another format and writes the result into the project.
 * XML comes from a tree node, a change model or a caller. It is parsed in memory by Liquibase's
 * SAX parser against a real or mock database, then written out by the subclass's serializer.
 * writeChangeLogIntoFile runs the whole path: add the quoting attribute, convert, build a PSI
 * file, let the subclass write it, then attach include information.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.core.util.FileUtils
import com.intellij.liquibase.core.LiquibaseCreator
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.orm.extension.ChangeLogWriterEP
import com.intellij.liquibase.orm.extension.XmlChangeLogWriter
import com.intellij.liquibase.orm.gui.ChangeLogModel
import com.intellij.liquibase.orm.gui.IncludeInfo
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.xml.XmlTag
import com.intellij.util.text.SemVer
import javax.swing.tree.DefaultMutableTreeNode
import liquibase.Contexts
import liquibase.LabelExpression
import liquibase.changelog.ChangeLogParameters
import liquibase.database.Database
import liquibase.database.core.MockDatabase
import liquibase.parser.core.xml.XMLChangeLogSAXParser
import liquibase.sdk.resource.MockResourceAccessor
import liquibase.serializer.ChangeLogSerializer
import java.io.ByteArrayOutputStream

/**
 * Base class for change log writers that parse XML change logs with Liquibase and serialize them into another format.
 */
abstract class ChangeLogDeserializerWriter(project: Project) : ChangeLogWriterEP(project) {
    /**
     * Produces the XML side for tree sources, so conversion here always starts from XML.
     */
    private val xmlWriter: XmlChangeLogWriter = XmlChangeLogWriter(project)

    /**
     * Subclasses write newFile, merging with existingFile when one is given; the result's file
     * must be set whenever an include is requested, because writeChangeLogIntoFile dereferences
     * it.
     */
    abstract fun writeToFile(
        existingFile: PsiFile?,
        changeLogModel: ChangeLogModel,
        newFile: PsiFile,
        propertyTags: List<XmlTag>,
        changeSource: String,
    ): ChangeLogCreationResult<*>

    abstract fun createFileFromContent(
        changeLogModel: ChangeLogModel,
        content: String,
    ): PsiFile

    abstract fun getChangeLogSerializer(): ChangeLogSerializer

    /**
     * Hook to strip the changelog wrapper from converted change set text; by default the text is
     * returned as is.
     */
    protected open fun unwrapChangesetFromChangelog(changelogText: String): String = changelogText

    protected open fun unwrapChangeFromChangelog(changelogText: String): String = changelogText

    override fun writeChangeLogIntoFile(
        changeLogModel: com.intellij.liquibase.orm.gui.ChangeLogModel,
        changeSource: String,
        quotingStrategy: LiquibaseCreator.ObjectQuotingStrategy,
        propertyTags: List<XmlTag>,
        database: Database?,
    ): ChangeLogCreationResult<*> {
        // Unless LEGACY is chosen, the strategy is inserted after the first ".xsd">", for example
        // objectQuotingStrategy="QUOTE_ONLY_RESERVED_WORDS"; if that text is absent the source is
        // left unchanged.
        val changeSourceUpd =
            if (quotingStrategy == LiquibaseCreator.ObjectQuotingStrategy.LEGACY) changeSource
            else changeSource.replaceFirst(
                ".xsd\">",
                ".xsd\" objectQuotingStrategy=\"${quotingStrategy.name}\">",
            )
        val content = convertXmlToCurrentType(changeSourceUpd, database)
        val existingFile = getExistingFile(changeLogModel)
        val psiFile = createFileFromContent(changeLogModel, content)
        val result = writeToFile(existingFile, changeLogModel, psiFile, propertyTags, changeSourceUpd)
        val includeChangeLogFile = changeLogModel.getIncludeChangeLogFile(project)
        // An include is recorded only when the model names a change log to include into, and it
        // points at the file that writeToFile produced.
        if (includeChangeLogFile != null) {
            result.includeInfo = IncludeInfo(
                includeChangeLogFile,
                result.file!!,
                changeLogModel.includeContext,
                changeLogModel.includeAsFolder,
            )
        }
        return result
    }

    override fun convertXmlToCurrentType(changeSource: String, database: Database?): String {
        return runWithPluginClassLoader {
            // A MockDatabase stands in when no database is given, so conversion needs no
            // connection.
            val db = database ?: MockDatabase()
            val stubFileName = getDummyFileName(db)
            // The parser reads the source by file name from this in-memory accessor, so the stub
            // name here must match the one passed to parse.
            val resourceAccessor = MockResourceAccessor(mapOf(stubFileName to changeSource))
            val parser = XMLChangeLogSAXParser()
            val changeLogParameters = ChangeLogParameters(db).apply {
                contexts = Contexts()
                labels = LabelExpression()
            }
            val databaseChangeLog = parser.parse(stubFileName, changeLogParameters, resourceAccessor)
            val outputStream = ByteArrayOutputStream()
            // Only the change sets are serialized, not the changelog root; the bytes are decoded
            // as UTF-8.
            getChangeLogSerializer().write(databaseChangeLog.changeSets, outputStream)
            outputStream.toByteArray().toString(Charsets.UTF_8)
        }
    }

    /**
     * Builds XML from the tree via the XML writer and wraps it as a change log with
     * QUOTE_ONLY_RESERVED_WORDS; the result stays XML.
     */
    override fun getSourceFromTree(changeLogNode: DefaultMutableTreeNode, database: Database?): String {
        return xmlWriter.getChangeLogText(
            xmlWriter.getSourceFromTree(changeLogNode, database),
            LiquibaseCreator.ObjectQuotingStrategy.QUOTE_ONLY_RESERVED_WORDS,
        )
    }

    protected open fun getDummyFileName(db: Database): String {
        return "dummy.xml"
    }

    /**
     * Needs the element's file to have a document, else !! throws; postponed operations are
     * flushed and the document unblocked before CodeStyleManager reformats the element.
     */
    protected fun PsiElement.reformat(): PsiElement {
        return PsiDocumentManager.getInstance(project).getDocument(containingFile)?.let { document ->
            PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(document)
            CodeStyleManager.getInstance(project).reformat(this)
        }!!
    }

    /**
     * Adds a copy to the model's directory, creating the directory if missing, and returns the
     * reformatted stored file. It returns null when the directory is unavailable or the result is
     * not a PsiFile.
     */
    protected fun storeFile(changeLogModel: ChangeLogModel, formattedFile: PsiFile): PsiFile? {
        val directory = FileUtils.getOrCreateDir(changeLogModel.getDirectoryAbsolutePath(project), project) ?: return null
        val fileElement = directory.add(formattedFile)
        return fileElement.reformat() as? PsiFile
    }

    override fun addIncludeChangeLog(includeInfo: IncludeInfo, mainChangeLogToDirMap: MutableMap<String, MutableSet<PsiDirectory>>) {
    }

    override fun collectChangeSetSource(
        changeSetNode: DefaultMutableTreeNode,
        database: Database?,
        liquibaseVersion: SemVer?,
    ): String {
        // Takes the change set's XML from the XML-type writer without a database; if none comes
        // back, the result is an empty string.
        val xmlText = getInstance(project, LiquibaseFileType.XML)
            .collectChangeSetSource(changeSetNode, null, liquibaseVersion)
            ?: return ""
        // Wrap, convert, then strip the wrapper through the subclass hook.
        val changelogXmlText = wrapChangesetToChangelog(xmlText, liquibaseVersion)
        val changelogTypedText = convertXmlToCurrentType(changelogXmlText, database)
        return unwrapChangesetFromChangelog(changelogTypedText)
    }

    override fun collectChangeSource(
        model: com.intellij.liquibase.orm.gui.ChangeModel,
        database: Database?,
        liquibaseVersion: SemVer?,
    ): String? {
        // A lone change is not a change log, so its XML goes into a placeholder change set with a
        // fixed id and author before wrapping; the result is null when the model has no XML tag or
        // text.
        model.xmlTag?.text?.let { xmlText ->
            val changeSetText = ("\n    <changeSet id=\"1\" author=\"text\">\n        " +
                xmlText +
                "\n    </changeSet>").trim()
            val changelogXmlText = wrapChangesetToChangelog(changeSetText, liquibaseVersion)
            val changelogTypedText = convertXmlToCurrentType(changelogXmlText, database)
            return unwrapChangeFromChangelog(changelogTypedText)
        }
        return null
    }

    private fun wrapChangesetToChangelog(changeSetText: String, liquibaseVersion: SemVer?): String {
        // Only major and minor are used, so SemVer 4.20.1 gives dbchangelog-4.20.xsd, and no
        // version gives dbchangelog-latest.xsd.
        val schemaVersion = liquibaseVersion?.let { "${it.major}.${it.minor}" } ?: "latest"
        return ("\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
            "\n<databaseChangeLog" +
            "\n        xmlns=\"http://www.liquibase.org/xml/ns/dbchangelog\"" +
            "\n        xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
            "\n        xsi:schemaLocation=\"http://www.liquibase.org/xml/ns/dbchangelog" +
            "\n                        http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-" + schemaVersion + ".xsd\"" +
            "\n        objectQuotingStrategy=\"QUOTE_ONLY_RESERVED_WORDS\">" +
            "\n    " + changeSetText +
            "\n</databaseChangeLog>" +
            "\n            ").trim()
    }
}
