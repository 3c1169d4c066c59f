/*
 * Writes a Liquibase snapshot of an ORM model to an output file. `run` registers a generation
 * context, does the work, and unregisters the context in a finally block. The Liquibase database
 * is built from a reference URL that carries the context id, so the context must be registered
 * before `createDatabase` runs. In unit-test mode the work runs directly; otherwise it runs
 * synchronously under a cancelable progress. The companion builds a handler from offline DB
 * properties by reading the persistence unit out of a "jpab?" URL query.
 */
package com.intellij.liquibase.orm

import com.intellij.jpa.jpb.model.core.model.dbprop.OfflineDbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.core.util.CanceledProgressAction
import com.intellij.jpa.jpb.model.core.util.HProgressManager
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.liquibase.core.msg.LiquibaseResourceBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import liquibase.database.Database
import java.io.IOException
import java.io.StringReader
import java.net.URLDecoder
import java.util.Properties

class LiquibaseGenerateModelSnapshotHandler(
  val project: Project,
  val dbmsType: DbType,
  val outputFile: String,
  val ormFramework: OrmFramework,
  val persistenceUnit: String? = null
) {
  private val testMode: Boolean = ApplicationManager.getApplication().isUnitTestMode
  private val liquibaseCommandManager: LiquibaseCommandManager = LiquibaseCommandManager.getInstance(project)

  fun run() {
    val generationContext = LiquibaseGenerationContext(project, null, dbmsType,
      emptyList(), ormFramework, persistenceUnit)
    // Registration must come before `doRun`, because `createDatabase` points to this context only
    // through its id.
    LiquibaseGenerationContextRegistry.registerContext(generationContext)

    try {
      // The early return still passes through the finally block, so the context is unregistered in
      // tests too.
      if (testMode) {
        doRun(generationContext)
        return
      }

      HProgressManager.getInstance(project)
        .runProcessWithCanceledProgressSynchronously(object : CanceledProgressAction<Unit> {
          override val progressTitle: String = LiquibaseResourceBundle.message("generate.liquibase.snapshot")

          override fun compute() {
            doRun(generationContext)
          }
        })
    }
    finally {
      // This runs on success, cancellation or exception, so the registry never keeps a finished
      // context.
      LiquibaseGenerationContextRegistry.unregisterContext(generationContext)
    }
  }

  private fun createDatabase(generationContext: LiquibaseGenerationContext): Database {
    // For example, context id 7 gives "jpab?generationContext=7".
    val referenceUrl = "jpab?generationContext=${generationContext.id}"

    return liquibaseCommandManager.createDatabase(
      liquibaseCommandManager.createFileOpener(null, null), referenceUrl, null, null, null,
      generationContext.mainDbType
    )
  }

  private fun doRun(context: LiquibaseGenerationContext) {
    // Snapshot generation runs inside a read action and within `runWithPluginClassLoader`.
    runReadAction {
      runWithPluginClassLoader {
        val intellijDatabase = createDatabase(context)
        liquibaseCommandManager.generateSnapshot(outputFile, intellijDatabase)
      }
    }
  }

  companion object {
    fun fromOfflineDbProperties(project: Project, ormFramework: OrmFramework, dbProperties: OfflineDbProperties, outputFile: String): LiquibaseGenerateModelSnapshotHandler {
      // `url` must be non-null. For "jpab?persistenceUnit=pu1", params is "persistenceUnit=pu1"
      // and the unit is "pu1". If the key is absent, the unit is null.
      val params = dbProperties.url!!.removePrefix("jpab?")
      val properties = readProperties(params)
      val persistenceUnit = properties.getProperty("persistenceUnit")
      return LiquibaseGenerateModelSnapshotHandler(project, dbProperties.type, outputFile, ormFramework, persistenceUnit)
    }

    // Parses a URL query string ("a=b&c=d") as properties, one pair per line
    private fun readProperties(string: String): Properties {
      val properties = Properties()
      val lineSeparator = System.getProperty("line.separator")
      // Splitting happens before decoding, so an encoded "%26" inside a value stays a literal '&'
      // and does not start a new pair.
      val preparedString = string.replace("&".toRegex(), lineSeparator)

      try {
        val decodedString = URLDecoder.decode(preparedString, "UTF-8")
        properties.load(StringReader(decodedString))
      }
      catch (ioe: IOException) {
        throw IllegalStateException("Failed to read properties from url", ioe)
      }

      return properties
    }
  }
}
