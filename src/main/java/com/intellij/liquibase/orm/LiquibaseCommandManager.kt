/*
 * Runs Liquibase operations for a project against databases described by DbProperties: applying
 * changelogs, rendering update SQL, writing JSON snapshots, and generating init or diff changelogs
 * either as an XML root tag or as text. Most operations go through LiquibaseDbCommandProcessor,
 * which runs inside runWithPluginClassLoader. It builds a Database through createDatabase and
 * DatabaseInfo, passes it with a resource accessor to an action, then rolls it back and closes it.
 * Changelog tags are produced by writing to a temporary file under a cancelable progress and
 * reading the file's root tag back through PSI. The Liquibase version comes from the migration
 * config, else from the detected library's name, else from the bundled schema version, and library
 * lookup is cached per module or project.
 */
package com.intellij.liquibase.orm

import com.intellij.database.dataSource.getLocalDataSource
import com.intellij.database.psi.DbPsiFacade
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbprop.H2DbProperties
import com.intellij.jpa.jpb.model.core.model.dbprop.HsqlFileDbProperties
import com.intellij.jpa.jpb.model.core.model.dbprop.MockDbProperties
import com.intellij.jpa.jpb.model.core.model.dbprop.MySqlDbProperties
import com.intellij.jpa.jpb.model.core.model.dbprop.OfflineDbProperties
import com.intellij.jpa.jpb.model.core.model.dbprop.UnknownDbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.core.util.CanceledProgressAction
import com.intellij.jpa.jpb.model.core.util.HProgressManager
import com.intellij.jpa.jpb.model.dbdrivers.DbDriversManager
import com.intellij.jpa.jpb.model.model.CustomDataStore
import com.intellij.jpa.jpb.model.util.DbUtils
import com.intellij.jpa.jpb.model.util.DiffHelper
import com.intellij.jpa.jpb.model.util.HPsiUtil
import com.intellij.jpa.jpb.model.util.SearchHelper
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle.message
import com.intellij.liquibase.orm.config.DatabaseMigrationConfig
import com.intellij.liquibase.orm.db.DasDatabaseFactory
import com.intellij.liquibase.orm.db.JpaMockDatabase
import com.intellij.liquibase.orm.util.showDiffGenerationGroupNotification
import com.intellij.notification.NotificationType
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.undo.UndoUtil
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.OrderRootType
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.roots.libraries.Library
import com.intellij.openapi.roots.libraries.LibraryUtil
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.InvalidVirtualFileAccessException
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.JavaPsiFacade
import com.intellij.psi.PsiManager
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.text.SemVer

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.io.StringWriter
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import java.sql.SQLException
import java.util.concurrent.CancellationException

import liquibase.CatalogAndSchema
import liquibase.Contexts
import liquibase.LabelExpression
import liquibase.Liquibase
import liquibase.Scope
import liquibase.command.CommandScope
import liquibase.command.core.DiffChangelogCommandStep
import liquibase.command.core.GenerateChangelogCommandStep
import liquibase.command.core.InternalSnapshotCommandStep
import liquibase.command.core.helpers.DbUrlConnectionCommandStep
import liquibase.command.core.helpers.DiffOutputControlCommandStep
import liquibase.command.core.helpers.PreCompareCommandStep
import liquibase.command.core.helpers.ReferenceDbUrlConnectionCommandStep
import liquibase.database.Database
import liquibase.diff.compare.CompareControl
import liquibase.diff.output.DiffOutputControl
import liquibase.exception.ChangeLogParseException
import liquibase.exception.CommandExecutionException
import liquibase.exception.DatabaseException
import liquibase.exception.LiquibaseException
import liquibase.ext.intellij.database.IntellijDatabase
import liquibase.integration.commandline.CommandLineUtils
import liquibase.parser.core.xml.XMLChangeLogSAXParser
import liquibase.resource.ClassLoaderResourceAccessor
import liquibase.resource.CompositeResourceAccessor
import liquibase.resource.FileSystemResourceAccessor

/**
 * One instance per project, obtained through getInstance; every database, driver and class loader
 * it creates is resolved against that project.
 */
@Service(Service.Level.PROJECT)
class LiquibaseCommandManager(val project: Project) {

  /**
   * For a local changelog, changeLogPath is relative to its source root and changeLogClassPath is
   * that root's path. For a changelog inside a library, the path is relative to the jar root with
   * '/' separators and the class path is the jar file's path.
   */
  data class ChangeLogInfo(
    val changeLogPath: String,
    val changeLogClassPath: String,
  )

  /**
   * baseDir roots the file system resource accessor unless the properties are offline with an
   * absolutePath. realConnectionRequired bypasses DasDatabaseFactory and always opens a database
   * through CommandLineUtils.
   */
  inner class LiquibaseDbCommandProcessor(
    val dbProperties: DbProperties, private val baseDir: String? = null,
    private val realConnectionRequired: Boolean = false,
  ) {

    /**
     * If createDatabase throws, database stays null and nothing is closed. Otherwise rollback and
     * close run whether or not the action succeeded, so work the action left uncommitted is
     * discarded.
     */
    fun run(action: (Database, CompositeResourceAccessor) -> Unit) {
      runWithPluginClassLoader {
        // Declared outside the try so the finally block can see it; it remains null when creating
        // the database fails.
        var database: Database? = null
        try {
          val databaseInfo = createDatabase(dbProperties, baseDir, realConnectionRequired)
          database = databaseInfo.database

          action(database, databaseInfo.resourceAccessor)
        } finally {
          try {
            database?.let {
              try {
                it.rollback()
              } finally {
                it.close()
              }
            }
          } catch (e: DatabaseException) {
            // A failure while rolling back or closing surfaces as IllegalStateException, even when
            // the action itself succeeded. The database is closed even when the rollback fails.
            throw IllegalStateException(message("problem.closing.connection"), e)
          }
        }
      }
    }
  }

  /**
   * The database is chosen eagerly when the object is built. Mock properties give a
   * JpaMockDatabase. realConnectionRequired forces a JDBC-backed database. Otherwise
   * DasDatabaseFactory is tried first, with the JDBC path as a fallback when it returns null or no
   * factory exists.
   */
  inner class DatabaseInfo(dbProperties: DbProperties, baseDir: String?, realConnectionRequired: Boolean) {

    /**
     * The first read loads the driver through loadDbPropertiesDriver, which may throw
     * ClassNotFoundException. Mock, unknown and offline properties give null without loading
     * anything.
     */
    val sourceDriverClass: String? by lazy {
      loadDbPropertiesDriver(dbProperties)
    }

    /**
     * Also built lazily, but LiquibaseDbCommandProcessor.run always reads it, so the driver is
     * resolved even when the database came from the mock or DAS path.
     */
    val resourceAccessor: CompositeResourceAccessor by lazy {
      createFileOpener(sourceDriverClass, baseDir)
    }

    val database: Database = if (dbProperties is MockDbProperties) {
      JpaMockDatabase(dbProperties.type)
    } else if (realConnectionRequired) {
      createDatabase(
        resourceAccessor, dbProperties, sourceDriverClass
      )
    } else {
      DasDatabaseFactory.getInstance(project)?.createDatabase(dbProperties)
        ?: createDatabase(
          resourceAccessor, dbProperties, sourceDriverClass
        )
    }
  }

  /**
   * version is the text parsed from the library name by findLiquibaseLibrary, not read from the
   * jar.
   */
  class LiquibaseLibrary(val library: Library, val version: String )
  /**
   * The constructor only accepts a non-null String, which is why the getter can assert
   * super.message is non-null.
   */
  class LiquibaseProjectCommandException(message: String) : Exception(message) {
    override val message: String
      get() = super.message!!
  }

  /**
   * Uses no base directory and does not require a real connection, so a DasDatabaseFactory
   * database may be used; the resource accessor is dropped.
   */
  fun runLiquibaseDbCommandProcessor(dbProperties: DbProperties, action: (Database) -> Unit) {
    LiquibaseDbCommandProcessor(dbProperties).run { database, _ -> action(database) }
  }

  /**
   * Empties the lock table so a lock left behind in an HSQLDB file database does not block later
   * runs. The connection and statement are closed by use, and failures are logged rather than
   * thrown.
   */
  fun cleanDbChangeLogLock(dbProperties : HsqlFileDbProperties) {
    DbDriversManager.getInstance(project).loadDriver("org.hsqldb.jdbc.JDBCDriver")
    DbUtils.openConnection(project, dbProperties).use { con ->
      con.createStatement().use { st ->
        try {
          st.executeUpdate("DELETE FROM DATABASECHANGELOGLOCK;")
        } catch (e: Exception) {
          // A missing lock table is recognised only from the SQLException text, compared
          // case-insensitively: it must mention both "not found" and the table name. In that case
          // the method returns without logging.
          if (e is SQLException && e.message?.contains("not found", ignoreCase = true) == true && e.message?.contains(
              DB_CHANGELOG_LOCK_TABLE_NAME, ignoreCase = true
            ) == true
          ) return
          log.warn("Exception during cleaning $DB_CHANGELOG_LOCK_TABLE_NAME", e)
        }
      }
    }
  }

  /**
   * Example for a local file: with source root /p/src/main/resources and changelog
   * /p/src/main/resources/db/main.xml, the result is ("db/main.xml", "/p/src/main/resources").
   * Each failed lookup logs a warning and returns null. The whole lookup runs in a read action.
   */
  fun resolveChangeLogInfo(changeLogFile: VirtualFile): ChangeLogInfo? {
    return runReadAction {
      when (changeLogFile.fileSystem) {
        is LocalFileSystem -> {
          val changeLog = PsiManager.getInstance(project).findFile(changeLogFile) ?: return@runReadAction null

          // When no source root is found, the changelog's containing directory serves as the root.
          val sourceRoot = HPsiUtil.getSourceRoot(changeLog) ?: changeLog.parent
          if (sourceRoot == null) {
            log.warn("Unable to find changelog source root.")
            return@runReadAction null
          }
          val changeLogPath =
            Paths.get(sourceRoot.virtualFile.path).relativize(Paths.get(changeLog.virtualFile.path)).toString()
          return@runReadAction ChangeLogInfo(changeLogPath, sourceRoot.virtualFile.path)
        }

        else -> {
          val searchHelper = SearchHelper.getInstance(project)
          val library = searchHelper.findLibraryContainingFile(changeLogFile)
          // Only the first CLASSES root of the owning library is used, converted from a jar root
          // into the jar file itself.
          val libraryVirtualFile = library?.getFiles(OrderRootType.CLASSES)?.firstOrNull()?.let {
            VfsUtil.getVirtualFileForJar(it)
          } ?: run {
            log.warn("Unable to find changelog owner library.")
            return@runReadAction null
          }

          val changeLogPath = VfsUtil.findRelativePath(VfsUtil.getRootFile(changeLogFile), changeLogFile, '/') ?: run {
            log.warn("Unable to determine changelog path.")
            return@runReadAction null
          }

          return@runReadAction ChangeLogInfo(changeLogPath, libraryVirtualFile.path)
        }
      }
    }
  }

  /**
   * Applies the changelog to the database itself. A real connection is required, so a DAS-backed
   * database is never used here, and changeLogFile is resolved against fileSystemBaseDir or the
   * driver class loader.
   */
  fun updateUsePluginLiquibase(
    changeLogFile: String,
    dbProperties: DbProperties,
    contexts: String? = null,
    labels: String? = null,
    fileSystemBaseDir: String
  ) {
    LiquibaseDbCommandProcessor(dbProperties, fileSystemBaseDir, true)
      .run { database, fileOpener ->
        val liquibase = Liquibase(
          changeLogFile,
          fileOpener,
          database
        )
        liquibase.update(Contexts(contexts), LabelExpression(labels), true)
      }
  }

  /**
   * Uses the writer overload of update, so the SQL is rendered into the StringWriter instead of
   * being executed. The writer's text is read only after the processor has rolled back and closed
   * the database.
   */
  fun generateUpdateSql(
    changeLogFile: String,
    dbProperties: DbProperties,
    contexts: String? = null,
    labels: String? = null,
    fileSystemBaseDir: String?
  ): String {
    StringWriter().use {
      LiquibaseDbCommandProcessor(dbProperties, fileSystemBaseDir, true)
        .run { database, fileOpener ->
          val liquibase = Liquibase(
            changeLogFile,
            fileOpener,
            database
          )
          liquibase.update(Contexts(contexts), LabelExpression(labels), it)
        }
      return it.toString()
    }
  }

  /**
   * Returns null for a null library. A library with no CLASSES root throws IllegalStateException;
   * otherwise the first root is converted to an IO file and its absolute path is returned.
   */
  fun getLibraryPath(library: Library?): String? {
    return runReadAction {
      library ?: return@runReadAction null
      val jarFile = library.getFiles(OrderRootType.CLASSES).firstOrNull()
        ?: throw IllegalStateException("Liquibase library not found")
      VfsUtilCore.virtualToIoFile(jarFile).absolutePath
    }
  }

  /**
   * The target is the database opened by the processor from targetDbProperties. The source
   * database is created lazily inside that processor and used as the reference, so the changelog
   * describes the changes that would make the target match the source.
   */
  fun generateDiffChangeLogTag(sourceDbProperties: DbProperties, targetDbProperties: DbProperties): XmlTag? {
    val progressTitle = message("generate.liquibase.diff.change.log")
    return generateChangeLogTag(progressTitle) { tempChangeLogFile ->
      generateDiffChangeLog(tempChangeLogFile.absolutePath, targetDbProperties) {
        createDatabase(sourceDbProperties).database
      }
    }
  }

  /**
   * Diffs the live database against an empty mock database, so the changelog recreates the live
   * schema from nothing.
   */
  fun generateInitChangeLogTag(dbProperties: DbProperties): XmlTag? {
    val progressTitle = message("generate.liquibase.init.change.log")
    return generateChangeLogTag(progressTitle) { tempChangeLogFile ->
      generateInitChangeLog(tempChangeLogFile.absolutePath, dbProperties)
    }
  }

  /**
   * Runs synchronously under a cancelable progress. The action fills a fresh temporary XML file,
   * its root tag is read through PSI, and the file is then deleted. The timestamp in the prefix
   * keeps file names distinct between runs.
   */
  private fun generateChangeLogTag(title: String, generateChangeLogAction: (File) -> Unit): XmlTag? {
    return HProgressManager.getInstance(project)
      .runProcessWithCanceledProgressSynchronously(object : CanceledProgressAction<XmlTag?> {

        override val progressTitle: String = title

        override fun compute(): XmlTag? {
          val tmpChangeLogFile =
            FileUtil.createTempFile("liquibase-change-log-" + System.currentTimeMillis(), ".xml", true)

          generateChangeLogAction(tmpChangeLogFile)
          val result = getChangeLogTag(tmpChangeLogFile)
          FileUtil.delete(tmpChangeLogFile)
          return result
        }
      })
  }

  /**
   * Cancellation is turned into a warning notification instead of propagating; any other exception
   * from the snapshot reaches the caller.
   */
  fun generateSnapshot(outputFile: String, dbProperties: DbProperties) {
    try {
      HProgressManager.getInstance(project)
        .runProcessWithCanceledProgressSynchronously(object : CanceledProgressAction<Unit> {

          override val progressTitle: String = message("generate.liquibase.snapshot")

          override fun completeIndicatorText(timerIdx: Int): String = message("generation.time", timerIdx)

          override fun compute() {
            LiquibaseDbCommandProcessor(dbProperties).run { database, _ ->
              generateSnapshot(outputFile, database)
            }
          }
        })
    } catch (e: CancellationException) {
      showDiffGenerationGroupNotification(
        project,
        message("generating.snapshot.canceled"),
        NotificationType.WARNING
      )
    }
  }

  /**
   * Takes the snapshot with the given database and writes it straight away; the caller keeps
   * ownership of the database.
   */
  fun generateSnapshot(outputFile: String, database: Database) {
    val snapshotCommandResult = generateSnapshot(database)
    saveSnapshot(snapshotCommandResult, outputFile)
  }

  /**
   * The printed result is written as UTF-8, replacing any existing file content; the writer and
   * its stream are closed by use.
   */
  fun saveSnapshot(snapshotCommandResult: SnapshotCommandResult, outputFile: String) {
    val result = snapshotCommandResult.print()
    OutputStreamWriter(getOutputStream(outputFile), StandardCharsets.UTF_8).use {
      it.write(result)
      it.flush()
    }
  }

  /**
   * Runs the jpaInternalSnapshot command with JSON serialization. The schema list is null when the
   * database has no usable default schema, which leaves the command to pick schemas itself.
   */
  fun generateSnapshot(database: Database): SnapshotCommandResult {
    val commandScope = CommandScope("jpaInternalSnapshot")
    commandScope.addArgumentValue(InternalSnapshotCommandStep.DATABASE_ARG, database)
      .addArgumentValue(InternalSnapshotCommandStep.SCHEMAS_ARG, getDbSchemas(database))
      .addArgumentValue(InternalSnapshotCommandStep.SERIALIZER_FORMAT_ARG, "json")

    val results = commandScope.execute()
    return SnapshotCommandResult(commandScope, results)
  }

  /**
   * Example: a default schema of " PUBLIC " becomes CatalogAndSchema(null, "PUBLIC"), customized
   * for this database. A null or blank name gives null.
   */
  private fun getDbSchemas(database: Database): Array<CatalogAndSchema>? {
    val schemaName = database.defaultSchema.schemaName
    if (schemaName == null || schemaName.isBlank()) {
      return null
    }
    val schema = CatalogAndSchema(null, schemaName.trim()).customize(database)
    return arrayOf(schema)
  }

  /**
   * Missing parent directories are created first. An existing file is truncated. An IOException is
   * logged with the path and rethrown.
   */
  private fun getOutputStream(outputFile: String): OutputStream {
    val path = Paths.get(outputFile)
    try {
      Files.createDirectories(path.parent) // Creating parent folders
      return Files.newOutputStream(path, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)
    } catch (ie: IOException) {
      log.warn("Could not create output file '$outputFile'.", ie)
      throw ie
    }
  }

  /**
   * computeSchemas is called with only the database, so the schema comparisons come from that
   * database. Catalog, schema and tablespace names are all left out of the output. The live
   * database is the reference and the empty mock is the target.
   */
  private fun generateInitChangeLog(changeLogFile: String, dbProperties: DbProperties) {
    LiquibaseDbCommandProcessor(dbProperties).run { database, _ ->
      val computedSchemas = CompareControl.computeSchemas(null, null, null, null, null, null, null, database)
      val finalSchemaComparisons = computedSchemas.finalSchemaComparisons
      val diffOutputControl =
        DiffOutputControl(
          false,
          false,
          false,
          finalSchemaComparisons
        )
      val referentDb = JpaMockDatabase(dbProperties.type)
      doDiffToChangeLog(changeLogFile, null, database, referentDb, diffOutputControl, finalSchemaComparisons)
    }
  }

  /**
   * The database opened from commandDbProperties is the target, and the database returned by
   * referenceDatabaseCreator is the reference. The schema comparisons are computed from the
   * target.
   */
  private fun generateDiffChangeLog(
    changeLogFile: String,
    commandDbProperties: DbProperties,
    referenceDatabaseCreator: () -> Database
  ) {
    LiquibaseDbCommandProcessor(commandDbProperties).run { database, _ ->
      val computedSchemas = CompareControl.computeSchemas(null, null, null, null, null, null, null, database)
      val finalSchemaComparisons = computedSchemas.finalSchemaComparisons
      val diffOutputControl =
        DiffOutputControl(
          false,
          false,
          false,
          finalSchemaComparisons
        )
      // The reference database is created inside the processor, under the plugin class loader,
      // and closed here; the processor closes the command database.
      referenceDatabaseCreator().use { referentDb ->
        doDiffToChangeLog(changeLogFile, null, referentDb, database, diffOutputControl, finalSchemaComparisons)
      }
    }
  }

  /**
   * The first entry covers the target's default schema. Each further entry covers one extra schema
   * of the IntellijDatabase, skipping names equal to the target default ignoring case. Example:
   * default "PUBLIC" with schemas [public, audit] gives two texts, for the default and for
   * "audit". If neither database is an IntellijDatabase, exactly one text is returned.
   */
  fun generateDiffChangeLogText(referenceDatabase: Database, targetDatabase: Database): List<String> {
    // The reference database is checked first, so when both are IntellijDatabase instances the
    // reference supplies the schema list.
    val intellijDatabase = (referenceDatabase as? IntellijDatabase) ?: (targetDatabase as? IntellijDatabase)
    val result = mutableListOf<String>()
    result.add(
      diffChangelogToSchemaText(
        null,
        targetDatabase,
        intellijDatabase,
        referenceDatabase
      )
    )
    intellijDatabase?.allSchemaNames?.forEach { schema ->
      if (!schema.equals(targetDatabase.defaultSchemaName, ignoreCase = true)) {
        result.add(
          diffChangelogToSchemaText(
            schema,
            targetDatabase,
            intellijDatabase,
            referenceDatabase
          )
        )
      }
    }
    return result
  }

  /**
   * A null schema means the target's default schema. Schema names are included in the output only
   * when more than one comparison remains after getSchemaComparisons adds the IntellijDatabase
   * schemas, which happens whenever that database lists any schema.
   */
  private fun diffChangelogToSchemaText(
    schema: String?,
    targetDatabase: Database,
    intellijDatabase: IntellijDatabase?,
    referenceDatabase: Database
  ): String {
    val computedSchemas = CompareControl.computeSchemas(schema, null, null, null, null, null, null, targetDatabase)
    val finalSchemaComparisons = computedSchemas.finalSchemaComparisons.let {
      getSchemaComparisons(intellijDatabase, it)
    }
    val isExistsSeveralSchemas = finalSchemaComparisons.size > 1
    val diffOutputControl =
      DiffOutputControl(
        false,
        isExistsSeveralSchemas,
        false,
        finalSchemaComparisons
      )
    // The return inside apply leaves diffChangelogToSchemaText itself, handing back the decoded
    // buffer after the diff has written to it.
    ByteArrayOutputStream().apply {
      doDiffToChangeLog(
        null,
        this,
        referenceDatabase,
        targetDatabase,
        diffOutputControl,
        finalSchemaComparisons
      )
      // Liquibase writes the changelog in UTF-8, whatever the platform charset.
      return String(toByteArray(), StandardCharsets.UTF_8)
    }
  }

  /**
   * Builds the jpaDiffChangelog command with the target as the main database and the reference set
   * by completeGenerateChangelogArguments. Output goes to changeLogFile when one is given.
   * CommandExecutionException is rewrapped as LiquibaseException, so callers handle a single
   * Liquibase exception type.
   */
  private fun doDiffToChangeLog(
    changeLogFile: String?,
    outputStream: OutputStream?,
    referenceDatabase: Database,
    targetDatabase: Database,
    diffOutputControl: DiffOutputControl,
    finalSchemaComparisons: Array<CompareControl.SchemaComparison>
  ) {
    val command = CommandScope("jpaDiffChangelog").addArgumentValue(
      DbUrlConnectionCommandStep.DATABASE_ARG,
      targetDatabase
    ).also {
      completeGenerateChangelogArguments(
        it,
        referenceDatabase,
        finalSchemaComparisons,
        changeLogFile,
        outputStream,
        diffOutputControl
      )
    }
    try {
      command.execute()
    } catch (e: CommandExecutionException) {
      throw LiquibaseException(e)
    }
  }

  /**
   * Of diffOutputControl, only its three include flags are passed on. The snapshot types are an
   * empty array, there is no object filter, and the author comes from LiquibaseManager. Overwrite
   * is enabled because generateChangeLogTag hands in a temporary file that already exists.
   */
  private fun completeGenerateChangelogArguments(
    commandScope: CommandScope,
    database: Database, finalSchemaComparisons: Array<CompareControl.SchemaComparison>,
    changeLogFile: String?, outputStream: OutputStream?, diffOutputControl: DiffOutputControl
  ) {
    commandScope
      .addArgumentValue(ReferenceDbUrlConnectionCommandStep.REFERENCE_DATABASE_ARG, database)
      .addArgumentValue(PreCompareCommandStep.SNAPSHOT_TYPES_ARG, arrayOf())
      .addArgumentValue(PreCompareCommandStep.COMPARE_CONTROL_ARG, CompareControl(finalSchemaComparisons, null as String?))
      .addArgumentValue(PreCompareCommandStep.OBJECT_CHANGE_FILTER_ARG, null)
      .addArgumentValue(DiffOutputControlCommandStep.INCLUDE_CATALOG_ARG, diffOutputControl.includeCatalog)
      .addArgumentValue(DiffOutputControlCommandStep.INCLUDE_SCHEMA_ARG, diffOutputControl.includeSchema)
      .addArgumentValue(DiffOutputControlCommandStep.INCLUDE_TABLESPACE_ARG, diffOutputControl.includeTablespace)
      .addArgumentValue(GenerateChangelogCommandStep.OVERWRITE_OUTPUT_FILE_ARG, true)
      .addArgumentValue(DiffChangelogCommandStep.AUTHOR_ARG, LiquibaseManager.getInstance(project).getChangeSetAuthor())
    changeLogFile?.let { commandScope.addArgumentValue(DiffChangelogCommandStep.CHANGELOG_FILE_ARG, it) }
    // When no stream is given, command output goes to System.out, including when only a changelog
    // file is set.
    commandScope.setOutput(outputStream ?: System.out)
  }

  /**
   * Appends one comparison per IntellijDatabase schema name to the computed ones. Both catalogs
   * come from the first comparison's reference schema, or "DEFAULT" when it has none. Example:
   * reference catalog "db" and names [a, b] add (db.a, db.a) and (db.b, db.b). A null database or
   * an empty array returns the input unchanged.
   */
  private fun getSchemaComparisons(
    intellijDatabase: IntellijDatabase?,
    schemaComparisons: Array<CompareControl.SchemaComparison>
  ): Array<CompareControl.SchemaComparison> {
    if (intellijDatabase == null) {
      return schemaComparisons
    }

    val firstSchema = schemaComparisons.firstOrNull() ?: return schemaComparisons
    val allSchemaNames = intellijDatabase.allSchemaNames
    return schemaComparisons + allSchemaNames.map { schemaName ->
      val refCatalogName = firstSchema.referenceSchema?.catalogName ?: "DEFAULT"
      val compareCatalogName = firstSchema.referenceSchema?.catalogName ?: "DEFAULT"
      CompareControl.SchemaComparison(
        CatalogAndSchema(compareCatalogName, schemaName),
        CatalogAndSchema(refCatalogName, schemaName)
      )
    }
  }

  /**
   * The file is located with a VFS refresh so a file written a moment ago is found. Undo is
   * disabled for it, and the root tag is read inside a read action. The result is null when the
   * file is not found or does not parse as XML.
   */
  fun getChangeLogTag(changeLogFile: File): XmlTag? {
    val psiManager = PsiManager.getInstance(project)
    val changeLogVF = VfsUtil.findFileByIoFile(changeLogFile, true) ?: return null
    UndoUtil.disableUndoFor(changeLogVF)
    return ReadAction.compute<XmlTag?, Throwable> {
      val changeLogXml = psiManager.findFile(changeLogVF) as? XmlFile
      changeLogXml?.rootTag
    }
  }

  /**
   * Searches the project and its libraries for the properties' driver class, falling back to the
   * MariaDB driver for MySQL properties. Returns the qualified name, or null when nothing is found
   * or the properties are mock or unknown. Unlike loadDbPropertiesDriver, it loads nothing.
   */
  fun getDbPropertiesDriverFromProject(dbProperties: DbProperties): String? {
    return runReadAction {
      if (dbProperties is MockDbProperties || dbProperties is UnknownDbProperties) {
        return@runReadAction null
      } else {
        val allScope = GlobalSearchScope.allScope(project)
        var driverClass = JavaPsiFacade.getInstance(project).findClass(dbProperties.driver, allScope)
        // MySQL properties may be served by the MariaDB driver
        if (driverClass == null && dbProperties is MySqlDbProperties) {
          driverClass = JavaPsiFacade.getInstance(project).findClass("org.mariadb.jdbc.Driver", allScope)
        }
        return@runReadAction driverClass?.qualifiedName
      }
    }
  }

  /**
   * Returns null for mock, unknown and offline properties. Otherwise the driver class from a
   * resolvable parent data source wins over the properties' own driver, that class is loaded
   * through DbDriversManager, and its name is returned.
   */
  @Throws(ClassNotFoundException::class)
  fun loadDbPropertiesDriver(dbProperties: DbProperties): String? {
    if (dbProperties is MockDbProperties || dbProperties is UnknownDbProperties
      || dbProperties is OfflineDbProperties
    ) {
      return null
    }

    var driverClass: String = dbProperties.driver
    // if it is from datasource, we want to obtain real driver class
    // but do not override original datasource storage
    val dataStore = dbProperties.dataStore
    if (dataStore is CustomDataStore) {
      val parentId = dataStore.parentId
      if (parentId != null) {
        val source = DbPsiFacade.getInstance(project).findDataSource(parentId)
        if (source != null) {
          driverClass = source.getLocalDataSource()?.driverClass ?: driverClass
        }
      }
    }
    val driversManager = DbDriversManager.getInstance(project)
    driversManager.loadDriver(driverClass)
    return driverClass
  }

  /**
   * Version text is completed to three parts before parsing, e.g. a configured "4" becomes
   * "4.0.0". The non-null assertion throws if the resulting text does not parse as SemVer.
   */
  val liquibaseVersion: SemVer get() {
    val liquibaseVersion: String? = DatabaseMigrationConfig.getInstance(project).state.liquibaseVersion
    val version = if (liquibaseVersion.isNullOrBlank()) {
      findAutoDetectLiquibaseVersion() ?: getInnerLiquibaseVersion()
    } else {
      liquibaseVersion
    }
    return SemVer.parseFromText(convertVersionToValidSem(version))!!
  }

  /**
   * Caps the project version at LATEST_VERSION: a project on 4.25.0 gets 4.23.2, while 4.20.0 is
   * returned unchanged.
   */
  val liquibaseSupportedVersion: SemVer get() {
    val projectVersion = liquibaseVersion
    val maxSupportedVersion = SemVer.parseFromText(LATEST_VERSION)
    return if (maxSupportedVersion == null || maxSupportedVersion.isGreaterOrEqualThan(projectVersion)) {
      projectVersion
    } else {
      maxSupportedVersion
    }
  }

  /**
   * A ChangeLogParseException thrown while reading the version or inside the consumer leads to one
   * retry with null. A second failure propagates.
   */
  fun <T> computeWithVersion(consumer: (SemVer?) -> T): T {
    return try {
      consumer(liquibaseVersion)
    } catch (e: ChangeLogParseException) {
      // consumer for inner version
      consumer(null)
    }
  }

  /**
   * The bundled parser may report "latest", which is replaced by LATEST_VERSION so the result
   * always parses as a version.
   */
  private fun getInnerLiquibaseVersion(): String {
    val version = XMLChangeLogSAXParser.getSchemaVersion()
    return if (version == "latest") LATEST_VERSION else version
  }

  /**
   * Pads by counting dot-separated parts: "4.5" becomes "4.5.0", while "4.23.2" and longer strings
   * are returned unchanged.
   */
  private fun convertVersionToValidSem(version: String): String {
    val splitVersions = version.split('.')
    return when (splitVersions.size) {
      1 -> "${version}.0.0"
      2 -> "${version}.0"
      else -> version
    }
  }

  /**
   * Null when the project has no Liquibase library; otherwise the version parsed from the library
   * name, which comes from the cached lookup.
   */
  fun findAutoDetectLiquibaseVersion(): String? {
    return getLiquibaseLibrary()?.version
  }

  /**
   * Loads the driver first, which may throw ClassNotFoundException, then builds an accessor
   * without a file system base directory.
   */
  fun createFileOpener(dbProperties: DbProperties): CompositeResourceAccessor {
    val driver = loadDbPropertiesDriver(dbProperties)
    return createFileOpener(driver, null)
  }

  /**
   * A null or blank base directory gives an unrooted file system accessor. The file system
   * accessor and the driver-aware class loader accessor are combined in that order.
   */
  fun createFileOpener(
    driverClass: String?,
    fileSystemBaseDir: String?
  ): CompositeResourceAccessor {
    val fsOpener =
      if (fileSystemBaseDir == null || fileSystemBaseDir.isBlank()) FileSystemResourceAccessor() else FileSystemResourceAccessor(
        File(fileSystemBaseDir)
      )

    val clOpener = ClassLoaderResourceAccessor(createClassLoader(driverClass))
    return CompositeResourceAccessor(fsOpener, clOpener)
  }

  /**
   * Drivers that DbDriversManager marks as needing wrapping get its complete class loader. Any
   * other driver, or a null class name, gets the class loader that loaded this class.
   */
  fun createClassLoader(driverClass: String?): ClassLoader {
    val driversManager = DbDriversManager.getInstance(project)
    return if (driverClass != null && driversManager.isDriverNeedToWrap(driverClass)) {
      driversManager.getCompleteClassLoader(driverClass)
    } else {
      LiquibaseCommandManager::class.java.classLoader
    }
  }

  /**
   * Example: an HSQL file URL "jdbc:hsqldb:file:/d/db;shutdown=false" becomes
   * "jdbc:hsqldb:file:/d/db;shutdown=true" on a new properties object. H2 properties go through
   * prepareDbProperties. Offline properties with an absolutePath replace baseDir with that path.
   */
  fun createDatabase(
    dbProperties: DbProperties,
    baseDir: String? = null,
    realConnectionRequired: Boolean = false
  ): DatabaseInfo {
    val properties = if (dbProperties is HsqlFileDbProperties && dbProperties.getConnectionParam("shutdown") != "true") {
      HsqlFileDbProperties().apply {
        url = dbProperties.url!!.replace(";shutdown=false", "") + ";shutdown=true"
      }
    } else if (dbProperties is H2DbProperties) {
      DbProperties.prepareDbProperties(project, dbProperties)
    } else {
      dbProperties
    }

    val baseDirOrElseDbDir = if (properties is OfflineDbProperties && properties.absolutePath != null) {
      properties.absolutePath
    } else {
      baseDir
    }

    return DatabaseInfo(properties, baseDirOrElseDbDir, realConnectionRequired)
  }

  /**
   * The properties must carry a URL, or the non-null assertion throws. The Liquibase tablespace
   * name is cleared on the resulting database.
   */
  private fun createDatabase(
    fileOpener: CompositeResourceAccessor,
    dbProperties: DbProperties,
    driverClassName: String?
  ): Database {
    val url = dbProperties.url!!
    val user = dbProperties.user
    val pass = dbProperties.password
    val dbType = dbProperties.type
    val isMockDatabase = (dbProperties is MockDbProperties)
    return createDatabase(
      fileOpener,
      url,
      user,
      pass,
      driverClassName,
      dbType,
      isMockDatabase
    ).apply {
      setLiquibaseTablespaceName(null)
    }
  }

  /**
   * The JDBC database is created inside a child Liquibase Scope whose class loader comes from
   * createClassLoader, so Liquibase resolves the driver through it. Default catalog and schema
   * output are switched off afterwards, so generated SQL and changelogs leave those names out.
   */
  fun createDatabase(
    fileOpener: CompositeResourceAccessor,
    url: String,
    user: String?,
    password: String?,
    driverClassName: String?,
    dbType: DbType,
    isMockDatabase: Boolean = false
  ): Database {
    return if (isMockDatabase) {
      JpaMockDatabase(dbType)
    } else {
      val database = Scope.child<Database>(
        mapOf(
          "classLoader" to createClassLoader(
            driverClassName
          )
        )
      ) {
        log.debug(
          "Liquibase database creating: URL - $url; User - $user; Driver class name - $driverClassName"
        )
        CommandLineUtils.createDatabaseObject(
          fileOpener,
          url,
          user,
          password,
          driverClassName,
          null,
          null,
          true,
          true,
          null,
          null,
          null,
          null,
          null,
          null,
          null
        )
      }
      database.setOutputDefaultCatalog(false)
      database.setOutputDefaultSchema(false)
      database
    }
  }


  /**
   * The cheap DiffHelper check runs first. The lookup result is then cached on the module, or on
   * the project when module is null, and recomputed when project roots change.
   */
  fun getLiquibaseLibrary(module: Module? = null): LiquibaseLibrary? {
    if (!hasLiquibaseLibrary(module)) {
      return null
    }
    return CachedValuesManager.getManager(project).getCachedValue(module ?: project) {
      val library = findLiquibaseLibrary(module)
      CachedValueProvider.Result.create(library, ProjectRootManager.getInstance(project))
    }
  }

  private fun hasLiquibaseLibrary(module: Module? = null): Boolean {
    return if (module != null) DiffHelper.hasLiquibaseLibrary(module) else DiffHelper.hasLiquibaseLibrary(project)
  }

  /**
   * Locates the library that contains the Liquibase command-line main class. An invalid virtual
   * file, an unnamed library, or a module that lacks a library of that name gives null.
   */
  private fun findLiquibaseLibrary(module: Module?): LiquibaseLibrary? {
    val library = try {
      LibraryUtil.findLibraryByClass(LIQUIBASE_COMMANDLINE_MAIN_CLASS, project)
    } catch (e: InvalidVirtualFileAccessException) {
      null
    } ?: return null

    val libName = library.name ?: return null
    // Check jar is available for the module
    if (module != null && LibraryUtil.findLibrary(module, libName) == null) {
      return null
    }
    // The version follows the last ':' or, if the name has none, the last '-'
    val versionDelimiter = if (libName.contains(":")) ":" else "-"
    val liquibaseVersion = libName.substringAfterLast(versionDelimiter)
    return LiquibaseLibrary(library, liquibaseVersion)
  }

  companion object {

    private val log: Logger = Logger.getInstance(LiquibaseCommandManager::class.java)
    const val LIQUIBASE_COMMANDLINE_MAIN_CLASS = "liquibase.integration.commandline.Main"
    const val LIQUIBASE_COORDINATES = "org.liquibase:liquibase-core"
    const val DB_CHANGELOG_LOCK_TABLE_NAME = "DATABASECHANGELOGLOCK"
    /**
     * Matches type, newDataType or columnDataType attributes whose quoted value starts with '$'
     * and captures the rest; for type="${id.type}" the group is "{id.type}".
     */
    val PROPERTY_TYPE_PATTERN = Regex("(?:type|newDataType|columnDataType)\\s*?=\\s*?\"\\$(.+?)\"")

    /**
     * Used both as the upper bound in liquibaseSupportedVersion and in place of a "latest" schema
     * version.
     */
    private const val LATEST_VERSION = "4.23.2"

    /**
     * Returns the project-level service instance for the given project.
     */
    @JvmStatic
    fun getInstance(project: Project): LiquibaseCommandManager {
      return project.service()
    }
  }
}
