/*
 * Builds a Liquibase diff changelog between the ORM model and a real database described by
 * `dbProperties`, and returns it as a single changelog `XmlTag`. The blocking `run` and the
 * coroutine `runAsync` follow the same path through `calculate`/`calculateAsync`. They create and
 * register a generation context, generate changelog texts, merge them into one tag and append any
 * Liquibase properties the context collected. The context is unregistered in a `finally`. Callers
 * then set the quoting-strategy attribute and, in unit test mode, save the backing document.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.core.util.CanceledProgressAction
import com.intellij.jpa.jpb.model.core.util.HProgressManager
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.liquibase.core.dom.DatabaseChangeLog
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.liquibase.orm.config.DatabaseInfo
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.liquibase.orm.gui.DiffScope
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.application.readAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.xml.XmlTag
import com.intellij.util.xml.DomElement
import com.intellij.util.xml.DomManager

import liquibase.database.Database
import liquibase.exception.DatabaseException
import liquibase.resource.CompositeResourceAccessor

/** Handler that generates a diff between orm model and database in XML-document. */
class LiquibaseIntellijDiffGenerationHandler(
    val project: Project,
    val module: Module?,
    val dbProperties: DbProperties,
    val persistenceUnitName: String? = null,
    val ormFramework: OrmFramework = JpaOrmFramework,
    private val diffScope: DiffScope = DiffScope.AllPlaces,
    val tableName: Array<String>,
    val isCrossDbmsSupport: Boolean = true,
    val interactive: Boolean = true,
) {
    /**
     * Convenience form that fixes the persistence unit to null, the scope to `DiffScope.AllPlaces`
     * and cross-DBMS support to true, copying the vararg table names into the array parameter.
     */
    constructor(project: Project, module: Module?, dbProperties: DbProperties, ormFramework: OrmFramework, vararg tableNames: String, interactive: Boolean) :
        this(project, module, dbProperties, null, ormFramework, DiffScope.AllPlaces, arrayOf(*tableNames), true, interactive)

    private val liquibaseCommandManager = LiquibaseCommandManager.getInstance(project)
    /**
     * Read once at construction; it decides both whether the progress dialog is skipped and
     * whether the document is saved after generation.
     */
    private val testMode = ApplicationManager.getApplication().isUnitTestMode
    private val progressCaption = LiquibaseResourceBundle.message("generate.diff.changes")

    private fun createContext(): LiquibaseGenerationContext {
        val config = DatabaseMigrationConfig.getInstance(project).state
        val sourceDbType = dbProperties.type
        // With cross-DBMS support, keeps the unique main types that are enabled in the migration
        // config or equal the source's main type, then reverses their order; without it, the list
        // is empty. For example, if the config enables no other DBMS, only the source's main type
        // remains.
        val availableTypes = if (isCrossDbmsSupport) DbType.getUniqueMainTypes().filter {
            config.databaseInfos.any { dbInfo: DatabaseInfo -> dbInfo.dbmsId == it.id && dbInfo.isEnabled }
                    || it == DbType.getMainType(sourceDbType)
        }.reversed()
        else emptyList()

        return LiquibaseGenerationContext(
            project, module, sourceDbType, availableTypes,
            ormFramework = ormFramework,
            persistenceUnitName = persistenceUnitName,
            diffScope = diffScope,
            targetTableNames = *tableName
        )
    }

    @Suppress("UnsafeCallOnNullableType")
    suspend fun runAsync(): XmlTag? {
        // Null means the merged changelog had no child tags.
        val logTag = calculateAsync() ?: return null
        // The tag is read inside `readAction` because this runs in a coroutine rather than under
        // the platform's read lock.
        val vFile: VirtualFile? = readAction { logTag.containingFile?.virtualFile }
        // A tag with no name or no backing file is returned as is, without the quoting attribute.
        if (logTag.name.isNullOrBlank() || vFile == null) return logTag

        edtWriteAction {
            logTag.setAttribute("objectQuotingStrategy", "QUOTE_ONLY_RESERVED_WORDS")
        }
        // In unit test mode the document is saved right away
        if (testMode) {
            val fileDocument = FileDocumentManager.getInstance()
            val document = fileDocument.getDocument(vFile)
            if (document != null) {
                fileDocument.saveDocument(document)
            }
        }
        return logTag
    }

    private suspend fun calculateAsync(): XmlTag? {
        val generationContext = createContext()
        // `createDatabase` points at this context by id in its URL, so registration must come
        // before `generateText`. The `finally` removes it even if generation throws or the
        // progress is cancelled.
        LiquibaseGenerationContextRegistry.registerContext(generationContext)
        try {
            // Tests and non-interactive runs compute on the current thread without the cancellable
            // progress window.
            val tagTexts = if (testMode || !interactive) {
                generateText(generationContext)
            } else HProgressManager.getInstance(project).runProcessWithCanceledProgressSynchronously(
                object : CanceledProgressAction<List<String>> {
                    override val progressTitle: String = progressCaption
                    override fun compute() = generateText(generationContext)
                    override fun completeIndicatorText(timerIdx: Int): String =
                        LiquibaseResourceBundle.message("generation.time", timerIdx)
                }
            )
            // PSI tags are built and merged inside an EDT write action.
            val logTag = edtWriteAction { createOneTagFromSeveralTagTexts(tagTexts) } ?: return null
            if (logTag.isEmpty) return null
            val properties = generationContext.liquibaseProperties
            if (properties.isNotEmpty()) {
                // Properties are added only after merging, because `insertProperties` works on the
                // DOM view of the final root tag.
                edtWriteAction { insertProperties(logTag, properties) }
            }
            return logTag
        } finally {
            LiquibaseGenerationContextRegistry.unregisterContext(generationContext)
        }
    }

    /**
     * Blocking counterpart of `runAsync`, using `WriteCommandAction` for the attribute change
     * instead of `edtWriteAction`.
     */
    fun run() : XmlTag? {
        val logTag = calculate() ?: return null
        val vFile: VirtualFile? = logTag.containingFile?.virtualFile
        if (logTag.name.isNullOrBlank() || vFile == null) return logTag

        WriteCommandAction.writeCommandAction(project).run<Nothing> {
            logTag.setAttribute("objectQuotingStrategy", "QUOTE_ONLY_RESERVED_WORDS")
        }
        // In unit test mode the document is saved right away
        if (testMode) {
            val fileDocument = FileDocumentManager.getInstance()
            val document = fileDocument.getDocument(vFile)
            document?.let {
                fileDocument.saveDocument(it)
            }
        }
        return logTag
    }

    /**
     * Same steps as `calculateAsync`. Here the merge runs on the calling thread and only the
     * property insertion is wrapped in a write command.
     */
    private fun calculate(): XmlTag? {
        val generationContext = createContext()
        LiquibaseGenerationContextRegistry.registerContext(generationContext)
        try {
            val tagTexts = if (testMode || !interactive) {
                generateText(generationContext)
            } else HProgressManager.getInstance(project).runProcessWithCanceledProgressSynchronously(
                object : CanceledProgressAction<List<String>> {
                    override val progressTitle: String = progressCaption
                    override fun compute() = generateText(generationContext)
                    override fun completeIndicatorText(timerIdx: Int): String =
                        LiquibaseResourceBundle.message("generation.time", timerIdx)
                }
            )
            val logTag = createOneTagFromSeveralTagTexts(tagTexts) ?: return null
            if (logTag.isEmpty) return null
            val properties = generationContext.liquibaseProperties
            if (properties.isNotEmpty()) {
                WriteCommandAction.writeCommandAction(project).run<Nothing> {
                    insertProperties(logTag, properties)
                }
            }
            return logTag
        } finally {
            LiquibaseGenerationContextRegistry.unregisterContext(generationContext)
        }
    }

    /**
     * The first text's tag becomes the root, so its attributes win. Child tags of every later tag
     * are appended to it in list order. `tags.first()` throws `NoSuchElementException` when
     * `texts` is empty.
     */
    private fun createOneTagFromSeveralTagTexts(texts: List<String>): XmlTag? {
        val factory = XmlElementFactory.getInstance(project)
        val tags = texts.map { factory.createTagFromText(it) }
        val firstTag = tags.first()
        if (tags.size > 1) {
            for (tag in tags.subList(1, tags.size)) {
                val subTags = tag.subTags
                for (subTag in subTags) {
                    // Passing false appends after the root's existing children rather than
                    // inserting at the front.
                    firstTag.addSubTag(subTag, false)
                }
            }
        }
        // A root with no children after merging means no changes, reported as null.
        if (firstTag.subTags.isEmpty()) return null
        return firstTag
    }

    /**
     * Runs under a read action with the plugin class loader. It opens the real database through
     * `use`, so it is rolled back and closed afterwards, and builds the ORM-backed database for
     * this context.
     */
    private fun generateText(context: LiquibaseGenerationContext): List<String> = runReadAction {
        runWithPluginClassLoader {
            use(
                liquibaseCommandManager.createDatabase(dbProperties).database
            ) { rdbmsDatabase ->
                val intellijDatabase = createDatabase(context, liquibaseCommandManager.createFileOpener(dbProperties))
                // The ORM-backed database is passed first and the real database second.
                liquibaseCommandManager.generateDiffChangeLogText(intellijDatabase, rdbmsDatabase)
            }
        }
    }

    /**
     * Does nothing unless the DOM manager maps the tag to a `DatabaseChangeLog`.
     */
    private fun insertProperties(xmlTag: XmlTag, properties: Set<LiquibaseProperty>) {
        val domElement: DomElement? =
            DomManager.getDomManager(project).getDomElement(xmlTag)
        if (domElement !is DatabaseChangeLog) return

        properties.forEach { property ->
            val newProperty = domElement.addProperty(domElement.properties.size)
            newProperty.name.value = property.name
            newProperty.value.value = property.value
            newProperty.dbms.value = property.dbms
        }
    }

    private fun createDatabase(context: LiquibaseGenerationContext, fileOpener: CompositeResourceAccessor): Database {
        // The context id is the only link to the ORM model; for id 7 the URL is
        // "jpab?generationContext=7". User, password and driver class are null, and the dialect
        // comes from the context's main type.
        val referenceUrl = "jpab?generationContext=${context.id}"
        return liquibaseCommandManager.createDatabase(
            fileOpener,
            url = referenceUrl,
            user = null,
            password = null,
            driverClassName = null,
            dbType = context.mainDbType
        )
    }

    /**
     * Rollback and close run whatever the action's outcome. If rollback fails, close is not
     * reached. A `DatabaseException` from either is replaced by an `IllegalStateException` that
     * carries only a bundle message, and it supersedes any exception the action threw.
     */
    private fun <T> use(database: Database, action: (Database) -> T): T {
        try {
            return action(database)
        } finally {
            try {
                database.rollback()
                database.close()
            } catch (e: DatabaseException) {
                throw IllegalStateException(LiquibaseResourceBundle.message("problem.closing.connection"))
            }
        }
    }
}
