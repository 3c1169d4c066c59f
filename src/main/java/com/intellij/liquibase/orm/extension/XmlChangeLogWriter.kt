/*
 * Writes Liquibase changelogs as XML, either creating a new file from a file template or appending
 * change set tags to an existing changelog, and then adds any missing property tags to it. Change
 * set text is built from tree nodes whose user objects are ChangeSetModel and ChangeModel.
 * writeChangeLogIntoFile records in its result whether the file should be included from a main
 * changelog, and addIncludeChangeLog takes such an IncludeInfo and inserts an include or
 * includeAll tag into that main changelog. A shared map of main changelog paths to included
 * directories stops the same folder being included twice. Every PSI edit runs inside a write
 * command action.
 */
package com.intellij.liquibase.orm.extension

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.ide.fileTemplates.FileTemplateUtil
import com.intellij.jpa.jpb.model.backend.events.ExceptionEvent
import com.intellij.jpa.jpb.model.core.util.FileUtils
import com.intellij.jpa.jpb.model.util.HPsiUtil
import com.intellij.liquibase.core.LiquibaseCreator.ObjectQuotingStrategy
import com.intellij.liquibase.core.LiquibaseFileType
import com.intellij.liquibase.core.dom.DatabaseChangeLog
import com.intellij.liquibase.core.getJ2EETemplateWithProps
import com.intellij.liquibase.core.resolveIncludePath
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.ChangeLogCreationResult
import com.intellij.liquibase.orm.ErrorChangeLogCreationResult
import com.intellij.liquibase.orm.LiquibaseCommandManager
import com.intellij.liquibase.orm.LiquibaseManager
import com.intellij.liquibase.orm.XmlChangeLogCreationResult
import com.intellij.liquibase.orm.gui.ChangeLogModel
import com.intellij.liquibase.orm.gui.ChangeModel
import com.intellij.liquibase.orm.gui.ChangeSetModel
import com.intellij.liquibase.orm.gui.IncludeInfo
import com.intellij.liquibase.orm.gui.getChildrenNodeByUserObjectType
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiFile
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.codeStyle.CodeStyleManager
import com.intellij.psi.util.startOffset
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.text.SemVer
import com.intellij.util.xml.DomManager
import javax.swing.tree.DefaultMutableTreeNode
import liquibase.database.Database

class XmlChangeLogWriter(project: Project) : ChangeLogWriterEP(project) {

    /**
     * Gives access to the DatabaseChangeLog DOM view of changelog files, used both to find include
     * targets and to check existing includes.
     */
    private val domManager = DomManager.getDomManager(project)
    /**
     * The same template name is used when creating a new file (writeIntoFile) and when rendering
     * text only (getChangeLogText).
     */
    private val templateName = "com.intellij.jpb.JpaLiquibaseChangeLog.xml"

    override fun supportedFileType(): LiquibaseFileType {
        return LiquibaseFileType.XML
    }

    override fun writeChangeLogIntoFile(
        changeLogModel: ChangeLogModel,
        changeSource: String,
        quotingStrategy: ObjectQuotingStrategy,
        propertyTags: List<XmlTag>,
        database: Database?,
    ): ChangeLogCreationResult<*> {

        // Read before any file is touched. The result maps each property name to the tags that
        // addPropertyTags copies in at the end.
        val toCreatePropertyTags = getExistingPropertyTags(propertyTags, changeSource)
        val changeLogFile = getExistingFile(changeLogModel)
        val result = XmlChangeLogCreationResult()

        // A null file means no changelog exists yet, so one is created from the template.
        // Otherwise the change source is appended to the existing file.
        val dbChangeLogFile = if (changeLogFile == null) {
            val fileName = changeLogModel.fileName
            val fileExt = getFileExt()
            // The configured changelog extensions are stripped so the file template supplies the
            // extension when it creates the file.
            val fileNameWithoutExt = FileUtils.getFileNameWithoutExt(fileName, *fileExt)
            val changeLogDir = FileUtils.getOrCreateDir(changeLogModel.getDirectoryAbsolutePath(project), project)
                ?: return ErrorChangeLogCreationResult(
                    IllegalStateException("Could not find or create changelog file: ${changeLogModel.directory}")
                )
            // Any failure while creating, casting or reformatting the new file is posted as an
            // ExceptionEvent and returned as an error result, so nothing after this block runs.
            try {
                val newDbChangeLogFile =
                    writeIntoFile(changeSource, quotingStrategy, fileNameWithoutExt, changeLogDir) as XmlFile
                result.file = newDbChangeLogFile

                // The template output is reformatted in its own named command so the new file gets
                // project code style.
                WriteCommandAction.writeCommandAction(project)
                    .withName(LiquibaseResourceBundle.message("command.name.create.changelog.file"))
                    .run<RuntimeException> {
                        CodeStyleManager.getInstance(project).reformat(newDbChangeLogFile)
                    }
                newDbChangeLogFile
            } catch (e: Exception) {
                ExceptionEvent(
                    "Exception while trying to create liquibase changelog file: '$fileNameWithoutExt'", e
                ).post(project)
                return ErrorChangeLogCreationResult(e)
            }
        } else {
            val existingChangeLogFile = changeLogFile as XmlFile
            // A blank source leaves the existing file unchanged, but it is still reported as the
            // result and checked for include and property tags.
            if (changeSource.isNotBlank()) {
                val documentManager = PsiDocumentManager.getInstance(project)
                val document = documentManager.getDocument(existingChangeLogFile)
                // A file without a root tag cannot take change sets, so an error result without an
                // exception is returned.
                val rootTag = existingChangeLogFile.rootTag
                    ?: return ErrorChangeLogCreationResult()
                // Wrap the source in a dummy root so that several change sets parse as one tag
                val fakeRootTag = XmlElementFactory.getInstance(project)
                    .createTagFromText("<fake-root>$changeSource</fake-root>")
                WriteCommandAction.writeCommandAction(project)
                    .withName(LiquibaseResourceBundle.message("command.name.append.changes.to.exists.changelog.file"))
                    .run<RuntimeException> {
                        if (document != null) {
                            // Pending document text is committed first so the PSI edits below work
                            // on the current content.
                            documentManager.commitDocument(document)

                            // DocumentImpl rejects carriage returns unless accepting them is
                            // switched on. Source with Windows line endings would otherwise fail
                            // to insert.
                            if (document is DocumentImpl && !document.acceptsSlashR() && '\r' in changeSource) {
                                document.setAcceptSlashR(true)
                            }
                        }
                        // Each change set under the dummy root is appended after the existing
                        // children, in source order.
                        for (changeSetTag in fakeRootTag.subTags) {
                            rootTag.addSubTag(changeSetTag, false)
                        }
                        CodeStyleManager.getInstance(project).reformat(existingChangeLogFile)
                    }
            }
            result.file = existingChangeLogFile
            existingChangeLogFile
        }
        // An include is only proposed when the model names a main changelog and that file does not
        // already reach the written file.
        val includeChangeLogFile = changeLogModel.getIncludeChangeLogFile(project)
        if (
            includeChangeLogFile != null &&
            isNeedIncludeChangeLog(includeChangeLogFile, dbChangeLogFile)
        ) {
            result.includeInfo = IncludeInfo(
                includeChangeLogFile,
                dbChangeLogFile,
                context = changeLogModel.includeContext,
                includeAsFolder = changeLogModel.includeAsFolder
            )
        }

        // Runs for both new and existing files, after the change sets are written.
        addPropertyTags(dbChangeLogFile, toCreatePropertyTags)
        return result
    }

    override fun collectChangeSetSource(
        changeSetNode: DefaultMutableTreeNode,
        database: Database?,
        liquibaseVersion: SemVer?,
    ): String? {
        val changeNodes = changeSetNode.getChildrenNodeByUserObjectType(ChangeModel::class.java)
        // A change set with no change children yields no text, so empty change sets are never
        // written.
        if (changeNodes.isEmpty()) return null
        val changeSetModel = changeSetNode.userObject as ChangeSetModel
        val source = StringBuilder()

        // For id "1", author "dev" and context "test", this builds the opening `<changeSet id="1"
        // author="dev" context="test">`. Blank optional attributes are left out.
        source.append("<changeSet id=\"${changeSetModel.id}\" author=\"${changeSetModel.author}\"")
        if (!changeSetModel.context.isNullOrBlank()) {
            source.append(" context=\"${changeSetModel.context}\"")
        }
        if (!changeSetModel.labels.isNullOrBlank()) {
            source.append(" labels=\"${changeSetModel.labels}\"")
        }
        if (!changeSetModel.dbms.isNullOrBlank()) {
            source.append(" dbms=\"${changeSetModel.dbms}\"")
        }
        source.append(">")
        // Changes whose model has no XML tag are dropped here.
        val changeTags = changeNodes.mapNotNull { (it.userObject as ChangeModel).xmlTag }.toMutableList()

        // Each processed tag's text goes on its own line between the changeSet start and end tags.
        getProcessedChangeTags(changeTags).forEach {
            source.append("\n${it.text}\n")
        }
        source.append("</changeSet>\n")
        return source.toString()
    }

    /**
     * Gives the text of the change's own XML tag, or null when the model has none.
     */
    override fun collectChangeSource(
        model: ChangeModel,
        database: Database?,
        liquibaseVersion: SemVer?,
    ): String? = model.xmlTag?.text


    /**
     * Renders the changelog template to a string without creating a file. The Liquibase version is
     * reduced to major.minor, so 4.23.1 becomes "4.23".
     */
    fun getChangeLogText(changeSource: String, quotingStrategy: ObjectQuotingStrategy): String {
        val templateManager = FileTemplateManager.getInstance(project)
        val props = templateManager.defaultProperties
        props.setProperty("LIQUIBASE_VERSION", LiquibaseCommandManager.getInstance(project).liquibaseSupportedVersion.let { "${it.major}.${it.minor}" })
        props.setProperty("CHANGE_SOURCE", changeSource)
        props.setProperty("QUOTING_STRATEGY", quotingStrategy.name)
        val template = templateManager.getJ2eeTemplate(templateName)
        return template.getText(props)
    }

    override fun addIncludeChangeLog(includeInfo: IncludeInfo, mainChangeLogToDirMap: MutableMap<String, MutableSet<PsiDirectory>>) {
        val mainChangeLogFile = includeInfo.mainChangeLog as XmlFile
        val databaseChangeLog =
            domManager.getFileElement(mainChangeLogFile, DatabaseChangeLog::class.java)
                ?.rootElement ?: return
        val manager = PsiDocumentManager.getInstance(project)
        (manager.getCachedDocument(mainChangeLogFile))?.let {
            if (manager.isUncommited(it)) {
                manager.commitDocument(it)
            }
        }
        if (!isNeedIncludeChangeLog(mainChangeLogFile, includeInfo.toIncludeChangeLog)) return
        val mainChangeLogPath = mainChangeLogFile.virtualFile.path
        val changeLogDir = includeInfo.toIncludeChangeLog.containingDirectory
        // Skips the include when this target's directory was already added as an includeAll for
        // the same main changelog. This also covers a single file from that directory.
        if (mainChangeLogToDirMap[mainChangeLogPath]?.contains(changeLogDir) == true) {
            return
        }
        val includeFilePath = if (includeInfo.includeAsFolder) {
            // Only folder includes are recorded, so repeated file includes are instead caught by
            // isNeedIncludeChangeLog.
            mainChangeLogToDirMap.getOrPut(mainChangeLogPath) { mutableSetOf() }.add(changeLogDir)
            HPsiUtil.getClassPathRelativePath(changeLogDir)
        } else {
            HPsiUtil.getClassPathRelativePath(includeInfo.toIncludeChangeLog)
        }

        if(includeFilePath.isNullOrBlank()) return
        val dbChangeLogTag = databaseChangeLog.xmlTag ?: return
        // The new tag goes right after the last existing include or includeAll so includes stay
        // together. With none, it is appended at the end of the root.
        val lastIncludeTag = getLastIncludeTag(dbChangeLogTag)
        val includeTagName = if (includeInfo.includeAsFolder) "includeAll" else "include"
        val newIncludeTag = dbChangeLogTag.createChildTag(
            includeTagName,
            /* namespace = */ null,
            /* bodyText = */ null,
            /* markHierarchyForReformat = */ false
        )
        val tag = if (lastIncludeTag != null) {
            dbChangeLogTag.addAfter(newIncludeTag, lastIncludeTag) as XmlTag
        } else {
            dbChangeLogTag.addSubTag(newIncludeTag, false)
        }
        val pathAttrName = if (includeInfo.includeAsFolder) "path" else "file"
        // Folder includes use the path attribute and file includes use the file attribute. The
        // classpath-relative path is escaped for XML.
        tag.setAttribute(pathAttrName, StringUtil.escapeXmlEntities(includeFilePath))
        includeInfo.context?.let {
            tag.setAttribute("context", it)
        }

    }

    /**
     * Picks the include or includeAll tag with the greatest start offset, which is the last one in
     * the document. The result is null when there are none.
     */
    private fun getLastIncludeTag(dbChangeLogTag: XmlTag) =
        (dbChangeLogTag.findSubTags("include") union dbChangeLogTag.findSubTags("includeAll").toList())
            .maxByOrNull { it.startOffset }

    private fun addPropertyTags(
        changeLogFile: XmlFile,
        toCreatePropertyTags: Map<String, List<XmlTag>>,
    ) {
        val changeLogRootTag = changeLogFile.rootTag ?: return

        // Existing property tags are looked up again for each name. A name that already has a
        // property keeps it, and none of the new tags for that name are added.
        WriteCommandAction.runWriteCommandAction(project, null, null, Runnable {
            for ((name, properties) in toCreatePropertyTags) {
                val existPropertyTags = changeLogRootTag.findSubTags("property")
                if (existPropertyTags.none { it.getAttributeValue("name") == name }) {
                    properties.forEach {
                        // A copy is inserted so the source tag stays in its own file. With first
                        // set to true, it is placed at the start of the root tag.
                        val copiedTag = it.copy() as XmlTag
                        changeLogRootTag.addSubTag(copiedTag, true)
                    }
                }
            }
        })
    }

    private fun isNeedIncludeChangeLog(
        mainChangeLogFile: PsiFile,
        changeLogFile: PsiFile,
    ): Boolean {
        // Indexes are unavailable in dumb mode, so no include is proposed. A file never includes
        // itself.
        if (DumbService.isDumb(project) || mainChangeLogFile == changeLogFile) return false
        // A non-XML main changelog cannot be inspected here, so an include is always proposed for
        // it.
        if (mainChangeLogFile !is XmlFile) return true
        val dbChangeLog = domManager.getFileElement(
            mainChangeLogFile,
            DatabaseChangeLog::class.java
        )?.rootElement ?: return false

        // An include is needed only when the file is not already reachable from the main changelog
        // through its existing includes, as an XML changelog or as the file of an include tag.
        val changeLogs = LiquibaseManager.getInstance(project)
            .collectAllChangeLogs(listOf(dbChangeLog))
            .values.flatten()
        // For example, if the main changelog already has an include with file="db/a.xml" that
        // resolves to the target file, this returns false. Only file attributes are resolved here.
        return changeLogs.none {
                it.xmlElement?.containingFile == changeLogFile
            } && (changeLogs + dbChangeLog).none { changeLog ->
                changeLog.includedFiles.any { include ->
                    val path = include.xmlTag.getAttributeValue("file") ?: return@any false
                    resolveIncludePath(changeLog.xmlTag.containingFile.virtualFile, path) == changeLogFile.virtualFile
                }
            }
    }

    /**
     * Creates the file in the target directory from the template, filled with the change source
     * and quoting strategy, and returns it as an XmlFile.
     */
    private fun writeIntoFile(
        changeSource: String,
        quotingStrategy: ObjectQuotingStrategy,
        fileName: String,
        targetDirectory: PsiDirectory,
    ): PsiFile {
        val (props, template) = getJ2EETemplateWithProps(
            project,
            changeSource,
            quotingStrategy,
            templateName,
        )
        val element = FileTemplateUtil.createFromTemplate(
            template,
            fileName,
            props,
            targetDirectory
        )
        return element.containingFile as XmlFile
    }

}
